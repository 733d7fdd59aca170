package com.obvizo.v2.core.sounds.detail.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvizo.v2.data.Settings

/**
 * The background of the podcast detail: the section's background color or, when the effect is on, the sound's image
 * blurred under a veil of that color
 */
class SoundPodcastDetailGrenadineBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val mImageView = ImageView(context)
    private val mVeilView = View(context)

    init {
        mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(mImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mVeilView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun initUI(sectionId: String) {
        val color = Settings.getGbsettingsSectionsBackgroundcolor(sectionId)
        setBackgroundColor(color)
        mVeilView.setBackgroundColor(color)
        mVeilView.alpha = VEIL_OPACITY
    }

    fun setBackgroundImageEffectEnabled(enabled: Boolean) {
        val visibility = if (enabled) View.VISIBLE else View.GONE
        mImageView.visibility = visibility
        mVeilView.visibility = visibility
    }

    /**
     * Blurs the image: shrunk to a few pixels, then stretched back with filtering
     */
    fun setBackgroundImage(bitmap: Bitmap?) {
        mImageView.setImageBitmap(bitmap?.let {
            Bitmap.createScaledBitmap(it, maxOf(1, it.width / BLUR_FACTOR), maxOf(1, it.height / BLUR_FACTOR), true)
        })
    }

    companion object {
        private const val BLUR_FACTOR = 16
        private const val VEIL_OPACITY = 0.6f
    }
}
