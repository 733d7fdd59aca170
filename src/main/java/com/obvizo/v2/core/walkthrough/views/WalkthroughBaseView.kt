/*
 * Inflates a layout chosen by the subclass into itself and binds the shared walkthrough step
 * views: scroll view, content container, image, title and description. The right-to-left flag from
 * settings is read once at construction and passed to the container, title and description.
 */
package com.obvizo.v2.core.walkthrough.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvizo.v2.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.Settings

abstract class WalkthroughBaseView : ConstraintLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
         // layoutID is read while this base constructor runs, before any subclass initializer.
         // Overrides must therefore compute it in a getter rather than store it in a field.
         LayoutInflater.from(context).inflate(layoutID, this, true)
         layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

         val isRtl = Settings.getGbsettingsIsrtl()
         mStepContentScrollView = findViewById(R.id.walkthrough_step_scrollview)
         mStepContentContainer = findViewById<GBLinearLayout>(R.id.walkthrough_step_content).also { it.setIsRtl(isRtl) }
         mStepImage = findViewById(R.id.walkthrough_step_image)
         mStepTitle = findViewById<GBTextView>(R.id.walkthrough_step_title).also { it.setIsRtl(isRtl) }
         mStepDescription = findViewById<GBTextView>(R.id.walkthrough_step_description).also { it.setIsRtl(isRtl) }
    }

    abstract val layoutID: Int

    lateinit var mStepContentScrollView: ScrollView
    lateinit var mStepContentContainer: GBLinearLayout
    lateinit var mStepImage: GBImageView
    lateinit var mStepTitle: GBTextView
    lateinit var mStepDescription: GBTextView

    /**
     * Stays -1 until a non-negative position is assigned, and negative writes are ignored. For
     * example, setting 3 and then -1 leaves 3.
     */
    var mViewPosition: Int = -1
        set(position) {
            if (position >= 0) {
                field = position
            }
        }
}
