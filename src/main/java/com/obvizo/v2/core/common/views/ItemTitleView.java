package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.core.text.HtmlCompat;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.Settings;

/**
 * Title of an item in a list; a premium item (available with a subscription) shows the premium icon before its title
 */
public class ItemTitleView extends FrameLayout {

    private final GBTextView mTitleView;

    public ItemTitleView(Context context) {
        this(context, null);
    }

    public ItemTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitleView = new GBTextView(context);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public GBTextView getTitleView() {
        return mTitleView;
    }

    /**
     * Reads the title in the section's direction
     */
    public void initUI(String sectionId) {
        setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId));
    }

    /**
     * Reads the title in the widget's direction
     */
    public void initWidgetUI(String widgetId) {
        setIsRtl(WidgetsSettings.getGbsettingsWidgetsIsrtl(widgetId));
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        mTitleView.setGBSettingsFont(font);
    }

    public void setIsRtl(boolean isRtl) {
        mTitleView.setIsRtl(isRtl);
    }

    /**
     * Shows the title of an item that is not premium; its HTML entities and tags are rendered
     */
    public void configurePremiumItem(String title) {
        configurePremiumItem(title, true);
    }

    /**
     * Shows the title of an item that is not premium
     * @param fromHtml whether the title is HTML (entities and tags rendered) or plain text
     */
    public void configurePremiumItem(String title, boolean fromHtml) {
        mTitleView.setText(titleText(title, fromHtml));
    }

    /**
     * Shows the title of a premium item after the premium icon; its HTML entities and tags are rendered
     * @param size the title font's size (sp), which the icon takes
     */
    public void configurePremiumItem(int size, String title) {
        configurePremiumItem(size, title, true);
    }

    /**
     * Shows the title of a premium item after the premium icon, in the title's color
     * @param size the title font's size (sp), which the icon takes
     * @param fromHtml whether the title is HTML (entities and tags rendered) or plain text
     */
    public void configurePremiumItem(int size, String title, boolean fromHtml) {
        SpannableStringBuilder text = new SpannableStringBuilder("  ").append(titleText(title, fromHtml));
        Bitmap icon = DataManager.instance().getSettingsIcon(new GBIcon("premium", mTitleView.getCurrentTextColor()));
        int iconSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);
        drawable.setBounds(0, 0, iconSize, iconSize);
        text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitleView.setText(text);
    }

    private static CharSequence titleText(String title, boolean fromHtml) {
        if (title == null) {
            return "";
        }
        return fromHtml ? HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY) : title;
    }
}
