package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * Base of a form's fields: reads what every field has in the settings (gbsettings.sections.&lt;sectionId&gt;.fields.&lt;fieldId&gt;)
 * and offers the form what it needs to check, send and clean the field
 */
public abstract class GBFieldCommon extends LinearLayout {

    protected boolean mIsRtl;
    protected boolean mIsRequired;
    protected boolean mIsLastField;
    protected String mInstructions;
    /** The field's name in the data sent: its id in the settings */
    protected String mId;
    /** The field's id in the section's settings */
    protected String fieldId;

    public GBFieldCommon(Context context) {
        super(context);
    }

    public GBFieldCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this before the form checks or sends the field. Until then mIsRequired is false and mId
     * and mInstructions are null.
     */
    public void initField(String sectionId, String fieldId) {
        this.fieldId = fieldId;
        // The name sent starts as the settings id, while fieldId stays the key for the settings
        // lookups.
        mId = fieldId;
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
        mIsRequired = Settings.getGbsettingsSectionsFieldsRequired(sectionId, fieldId);
        mInstructions = Settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId);
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public void setLastField(boolean isLastField) {
        mIsLastField = isLastField;
    }

    /**
     * The text with its backslashes, double quotes and control characters escaped, to be put between double quotes in JSON
     */
    protected String cleanQuotes(String text) {
        // JSONObject.quote escapes the text and wraps it in double quotes.
        String quoted = JSONObject.quote(text);
        // Dropping the first and last character removes only those wrapping quotes, so a"b becomes
        // a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Whether the user gave the field a value
     */
    public abstract boolean isFieldFilled();

    /**
     * Whether the field's value follows the field's rule
     */
    public abstract boolean isRegexOK();

    /**
     * Shows the user that the field must be filled or corrected
     */
    public abstract void animateFieldError();

    /**
     * The field's value as a JSON member ("&lt;id&gt;":value), or "" when there is nothing to send
     */
    public abstract String getFieldData();

    /**
     * Empties the field once the form has been sent
     */
    public abstract void cleanField();

    /**
     * Lays the field out as the form's last one, or not (see setLastField)
     */
    public abstract void manageLastField();
}
