/*
 * Immersive walkthrough step that adds an effect-image frame to the shared step views.
 */
package com.obvizo.v2.core.walkthrough.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.obvizo.v2.R

class WalkthroughStepImmersiveView : WalkthroughBaseView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // This runs after the base constructor has inflated the layout, so the frame can be found.
        mEffectImage = findViewById(R.id.walkthrough_effect_image)
    }

    override val layoutID: Int
        get() = R.layout.walkthrough_immersive_view

    lateinit var mEffectImage: FrameLayout
}
