package com.obvizo.gbuikit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of a single child view, which subclasses draw around (background, border, shadow)
 */
public class GBUISingleChildView extends FrameLayout {

    public GBUISingleChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return the child, or null while there is none
     */
    public View getView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
