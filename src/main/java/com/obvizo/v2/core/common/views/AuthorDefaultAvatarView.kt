/*
 * Stacks an image view over a gray disc that shows the first letter of the author's name, and
 * clips the whole view to an oval. setAvatarUI fills both, and the loader hides the image when
 * loading fails, so the letter shows through.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.obvizo.v2.core.data.images.GBImageLoader

/**
 * Round avatar of an author: the picture at the author's avatar URL, or the initial of the author's name on a disc
 * while there is no picture
 */
class AuthorDefaultAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val initialView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.GRAY)
        }
    }

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(initialView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the initial, so the picture covers the letter once it is loaded.
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setOval(0, 0, view.width, view.height)
            }
        }
        // Makes the children draw inside the oval outline rather than the outline only shaping the
        // view's shadow.
        clipToOutline = true
    }

    fun setAvatarUI(avatarUrl: String?, authorName: String?) {
        // The name is trimmed first so that leading spaces do not give a blank initial; a null or
        // blank name gives an empty text.
        initialView.text = authorName?.trim()?.take(1)?.uppercase() ?: ""
        GBImageLoader.init().url(avatarUrl).displayInto(imageView).useCache().hideViewIfFails().loadImage()
    }

    /**
     * Size of the initial, in sp
     */
    fun setTextSize(size: Int) {
        initialView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }
}
