/*
 * Holds the look of a background (color, selected color, gradient, opacity, image and transparency
 * effect) and reads it from a Jackson JsonNode. The JSON constructors start from defaults, either
 * fixed ones or another instance, and replace only the fields whose keys are present. The nested
 * Builder layers three sources in order: a default instance, then JSON read over it, then non-null
 * override fields. Defaults must be adjusted before build() is called, because build() reads them
 * at that moment.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

public class GBSettingsBackground implements Serializable {
    /**
     * These strings are the recognised "transparencyEffect" values; the match against them is
     * case-sensitive.
     */
    public static final String TRANSPARENCY_EFFECT_TYPE_BLUR      = "blur";
    public static final String TRANSPARENCY_EFFECT_TYPE_NORMAL      = "normal";

    private int color;
    private int selectedColor;
    private GBSettingsGradient gradient;
    private float opacity;
    private GBSettingsImage image;
    private TransparencyEffectType transparencyEffectType;

    public enum TransparencyEffectType{
        BLUR, NORMAL;
    }

    /**
     * Leaves image null, so a background built from defaults has no image until JSON or a setter
     * supplies one.
     */
    private void setDefaultValues(){
        color = 0;
        selectedColor = 0;
        gradient = new GBSettingsGradient();
        opacity = 1.0f;
        transparencyEffectType = TransparencyEffectType.NORMAL;
    }

    public GBSettingsBackground(){
        setDefaultValues();
    }

    /**
     * Each field keeps its setDefaultValues value unless its key is present. Gradient and image
     * get new objects only when their keys exist.
     */
    public GBSettingsBackground(JsonNode jsonNode){
        setDefaultValues();
        if (jsonNode != null){
            color = Settings.getColor(jsonNode, "color", 0);
            selectedColor = Settings.getColor(jsonNode, "selectedColor", 0);
            if (jsonNode.has("colorGradient")){
                gradient = new GBSettingsGradient(Settings.getObject(jsonNode, "colorGradient"));
            }
            if (jsonNode.has("opacity")) opacity = Settings.getFloat(jsonNode, "opacity", 1.0f);
            if(jsonNode.has("image")){
                image = new GBSettingsImage(Settings.getObject(jsonNode, "image"));
            }
            if (jsonNode.has("transparencyEffect")){
                transparencyEffectType = getTransparencyEffectFromString(Settings.getString(jsonNode, "transparencyEffect", TRANSPARENCY_EFFECT_TYPE_NORMAL));
            }
        }
    }

    /**
     * Gradient and image are copied through their own copy constructors, while the other fields
     * are copied as plain values.
     */
    public GBSettingsBackground(GBSettingsBackground settingsBackground){
        color = settingsBackground.color;
        selectedColor = settingsBackground.selectedColor;
        gradient = new GBSettingsGradient(settingsBackground.gradient);
        opacity = settingsBackground.opacity;
        image = new GBSettingsImage(settingsBackground.image);
        transparencyEffectType = settingsBackground.transparencyEffectType;
    }

    /**
     * Missing keys fall back to the given default instance rather than to fixed values. Gradient
     * and image are then taken by reference, so the result shares those objects with the default,
     * and mutating one shows in the other. A null jsonNode copies every field from the default.
     */
    public GBSettingsBackground(JsonNode jsonNode, GBSettingsBackground defaultSettingBackground){
        if (jsonNode != null){
            color = Settings.getColor(jsonNode, "color", defaultSettingBackground.getColor());
            selectedColor = Settings.getColor(jsonNode, "selectedColor", defaultSettingBackground.getSelectedColor());
            if (jsonNode.has("colorGradient")){
                gradient = new GBSettingsGradient(Settings.getObject(jsonNode, "colorGradient"));
            }else {
                gradient = defaultSettingBackground.gradient;
            }
            // Unlike the one-argument constructor, opacity is read without a has() check; the
            // default's opacity is passed as the fallback.
            opacity = Settings.getFloat(jsonNode, "opacity", defaultSettingBackground.getOpacity());
            if(jsonNode.has("image")){
                image = new GBSettingsImage(Settings.getObject(jsonNode, "image"));
            }else {
                image = defaultSettingBackground.image;
            }
            if(jsonNode.has("transparencyEffect")){
                transparencyEffectType = getTransparencyEffectFromString(Settings.getString(jsonNode, "transparencyEffect", TRANSPARENCY_EFFECT_TYPE_NORMAL));
            }else {
                transparencyEffectType = defaultSettingBackground.transparencyEffectType;
            }
        }else {
            color = defaultSettingBackground.getColor();
            gradient = defaultSettingBackground.gradient;
            image = defaultSettingBackground.getImage();
            selectedColor = defaultSettingBackground.getSelectedColor();
            opacity = defaultSettingBackground.getOpacity();
            transparencyEffectType = defaultSettingBackground.transparencyEffectType;
        }
    }

    public int getColor() {
        return color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public GBSettingsGradient getGradient() {
        return gradient;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImage(GBSettingsImage image) {
        this.image = image;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getOpacity() {
        return opacity;
    }

    public GBSettingsImage getImage() {
        return image;
    }

    /**
     * Maps "blur" to BLUR and everything else to NORMAL. For example, "Blur" or "" both give
     * NORMAL. A null argument throws NullPointerException, because switch on a null String does.
     */
    public TransparencyEffectType getTransparencyEffectFromString(String data) {
        switch (data) {
            case TRANSPARENCY_EFFECT_TYPE_BLUR:
                return TransparencyEffectType.BLUR;
            case TRANSPARENCY_EFFECT_TYPE_NORMAL:
            default:
                return TransparencyEffectType.NORMAL;
        }
    }

    public TransparencyEffectType getTransparencyEffectType(){
        return transparencyEffectType;
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    public void setGradient(GBSettingsGradient gradient) {
        this.gradient = gradient;
    }

    public void setTransparencyEffectType(TransparencyEffectType transparencyEffectType) {
        this.transparencyEffectType = transparencyEffectType;
    }

    /**
     * These static factories are named Builder, so callers write GBSettingsBackground.Builder(...)
     * without using new.
     */
    public static Builder Builder(){
        return new Builder();
    }

    public static Builder Builder(JsonNode jsonNode) {
        return new Builder(jsonNode);
    }

    public static Builder Builder(JsonNode jsonNode, GBSettingsBackground defaultSettingBackground) {
        return new Builder(jsonNode, defaultSettingBackground);
    }

    /**
     * The second node is parsed with the one-argument constructor and becomes the default layer.
     * The first node is then read over it at build time.
     */
    public static Builder Builder(JsonNode jsonNode, JsonNode defaultJsonNode) {
        return new Builder(jsonNode).setDefaultJsonNode(defaultJsonNode);
    }

    public static class Builder{
        private JsonNode mJsonNode;
        private GBSettingsBackground mDefaultSettingsBackground;

        /**
         * Boxed types let null mean "no override". A non-null value replaces whatever the JSON or
         * the default produced.
         */
        private Integer mOverrideColor;
        private GBSettingsGradient mOverrideGradient;
        private Float mOverrideOpacity;
        private GBSettingsImage mOverrideImage;
        private TransparencyEffectType mOverrideTransparencyEffectType;

        private Builder(){
            mJsonNode = null;
            mDefaultSettingsBackground = new GBSettingsBackground();
        }

        private Builder(JsonNode jsonNode){
            mJsonNode = jsonNode;
            mDefaultSettingsBackground = new GBSettingsBackground();
        }

        private Builder(JsonNode jsonNode, GBSettingsBackground defaultSettingsBackground){
            mJsonNode = jsonNode;
            mDefaultSettingsBackground = defaultSettingsBackground;
        }

        public Builder setDefaultJsonNode(JsonNode defaultJsonNode){
            mDefaultSettingsBackground = new GBSettingsBackground(defaultJsonNode);
            return this;
        }

        /**
         * Creates a fixed-default instance if none is set. This covers a null passed to the
         * three-argument constructor.
         */
        private GBSettingsBackground getDefaultSettingsBackground() {
            if (mDefaultSettingsBackground == null) {
                mDefaultSettingsBackground = new GBSettingsBackground();
            }
            return mDefaultSettingsBackground;
        }

        /**
         * The setDefault methods change the default instance in place. If the caller supplied that
         * instance, the caller's own object is changed too.
         */
        public Builder setDefaultColor(int color) {
            getDefaultSettingsBackground().setColor(color);
            return this;
        }

        public Builder setDefaultOpacity(float opacity) {
            getDefaultSettingsBackground().setOpacity(opacity);
            return this;
        }

        public Builder setDefaultTransparencyEffect(TransparencyEffectType type){
            getDefaultSettingsBackground().setTransparencyEffectType(type);
            return this;
        }

        /**
         * Mutates the given instance rather than copying it, then returns it for chaining.
         */
        private GBSettingsBackground mergeWithOverrideData(GBSettingsBackground settingsBackground){
            if (mOverrideColor != null) settingsBackground.setColor(mOverrideColor);
            if (mOverrideGradient != null) settingsBackground.setGradient(mOverrideGradient);
            if (mOverrideOpacity != null) settingsBackground.setOpacity(mOverrideOpacity);
            if (mOverrideImage != null) settingsBackground.setImage(mOverrideImage);
            if (mOverrideTransparencyEffectType != null) settingsBackground.setTransparencyEffectType(mOverrideTransparencyEffectType);
            return settingsBackground;
        }

        /**
         * With no JSON node, the default instance itself is returned after overrides are applied.
         * So repeated build() calls return the same object, and any later setDefault call changes
         * an object already built. With JSON present, a new instance is returned, but it still
         * shares gradient and image with the default when those keys are absent.
         */
        public GBSettingsBackground build(){
            GBSettingsBackground settingsBackground;
            if (mJsonNode != null){
                settingsBackground = new GBSettingsBackground(mJsonNode, getDefaultSettingsBackground());
            }else {
                settingsBackground = getDefaultSettingsBackground();
            }
            return mergeWithOverrideData(settingsBackground);
        }
    }
}
