/*
 * Polaroid walkthrough step that only supplies its layout, and the base class binds its views.
 */
package com.obvizo.v2.core.walkthrough.views

import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.R

class WalkthroughStepPolaroidView : WalkthroughBaseView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * This is a getter because it is read during base construction.
     */
    override val layoutID: Int
        get() = R.layout.walkthrough_polaroid_view
}
