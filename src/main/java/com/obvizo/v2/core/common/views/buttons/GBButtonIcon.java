/*
 * Lays out an icon and a title side by side, both centred, in a LinearLayout with the default
 * horizontal orientation. The icon starts gone, so a new button shows only its title until the
 * icon view is made visible. Text reads and writes go straight to the inner GBTextView.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.views.GBTextView;

/**
 * A button made of an optional icon followed by a title; GBButtonGlobalStyleHelper styles it
 */
public class GBButtonIcon extends LinearLayout {

    private final ImageView mIconView;
    private final GBTextView mTextView;

    public GBButtonIcon(Context context) {
        this(context, null);
    }

    public GBButtonIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBButtonIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        mIconView = new ImageView(context);
        mIconView.setVisibility(GONE);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new GBTextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public GBTextView getTextView() {
        return mTextView;
    }

    /**
     * Package-private, so only classes in this package can reach the icon.
     */
    ImageView getIconView() {
        return mIconView;
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setIconMargins(int left, int top, int right, int bottom) {
        // The cast holds because the constructor added the icon with LinearLayout params.
        LayoutParams params = (LayoutParams) mIconView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mIconView.setLayoutParams(params);
    }

    /**
     * Puts the icon on the right of the title when the content is right-to-left
     */
    public void setIsRtl(boolean isRtl) {
        // The row's own direction places the icon on the title's right in RTL, while the title's
        // own setting flips its alignment and text direction.
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        mTextView.setIsRtl(isRtl);
    }
}
