package com.obvizo.v2.core.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import com.obvizo.gbuikit.utils.GBUIDimension;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * TextView styled by a settings font: size, colour (normal and selected) and typeface.
 */
public class GBTextView extends AppCompatTextView {

    /**
     * Null until a font is applied; until then setSelectedColor and setNormalColor leave the
     * colour as it is.
     */
    private GBSettingsFont mGBSettingsFont;

    public GBTextView(Context context) {
        super(context);
    }

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GBSettingsFont getGBSettingsFont() {
        return mGBSettingsFont;
    }

    /**
     * Applies the font's size (sp), colour and typeface; without a font the text keeps its style
     */
    public void setGBSettingsFont(GBSettingsFont font) {
        // A null font keeps the previous font, with its size, colours and typeface, instead of
        // clearing them.
        if (font == null) {
            return;
        }
        mGBSettingsFont = font;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        setTextColor(font.getColor());
        setTypeface(DataManager.instance().getTypeface(font.getUrlFont()));
    }

    /**
     * Shows the text in the selected colour of its font, once it has one
     */
    public void setSelectedColor() {
        if (mGBSettingsFont != null) {
            setTextColor(mGBSettingsFont.getSelectedColor());
        }
    }

    /**
     * Shows the text in the normal colour of its font, once it has one
     */
    public void setNormalColor() {
        if (mGBSettingsFont != null) {
            setTextColor(mGBSettingsFont.getColor());
        }
    }

    /**
     * Reads and aligns the text from the right when the content is right-to-left: start gravity follows the
     * direction, and a left or right gravity is flipped to the reading side
     */
    public void setIsRtl(boolean isRtl) {
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        setTextDirection(isRtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        // START and END gravities already follow the layout direction and do not match LEFT or
        // RIGHT here, so only absolute sides get flipped.
        int horizontalGravity = getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        if (horizontalGravity == Gravity.LEFT || horizontalGravity == Gravity.RIGHT) {
            // Keeps the vertical bits and swaps only the side, e.g. LEFT|CENTER_VERTICAL becomes
            // RIGHT|CENTER_VERTICAL for right-to-left.
            setGravity((getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) | (isRtl ? Gravity.RIGHT : Gravity.LEFT));
        }
    }

    /**
     * Size the text needs, measured with the screen width as the limit
     */
    public GBUIDimension getTextViewDimension() {
        // With AT_MOST, short text keeps its own width and long text wraps at the screen width;
        // the height is unbounded so every line counts.
        measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return new GBUIDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Shows an HTML text whose links open through the app's links manager
     */
    public void setHTMLWithLinks(String html, final String sectionId, final boolean linkOption) {
        // Each URLSpan is swapped for a ClickableSpan over the same range, so a tap goes to the
        // links manager rather than to the system's URL handling.
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = urlSpan.getURL();
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            // The URL was read before removal because the span is gone after this line.
            text.removeSpan(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The view's context may be a ContextWrapper, so it is unwrapped until an
                    // Activity turns up; without one the tap does nothing.
                    Context context = widget.getContext();
                    while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
                    if (context instanceof Activity) GBLinksManager.instance().processLink((Activity) context, url, sectionId, linkOption);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Without LinkMovementMethod the clickable spans never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
