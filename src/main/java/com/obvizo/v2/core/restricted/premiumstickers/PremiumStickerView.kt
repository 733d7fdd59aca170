package com.obvizo.v2.core.restricted.premiumstickers

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.obvizo.v2.R
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.data.Settings

/**
 * The sticker of a premium item (available with a subscription): the premium icon and the settings' sticker title
 * (gbsettings.restrictedContent.premiumStickerTitle)
 */
class PremiumStickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.premium_sticker_view, this)
        val title: TextView = findViewById(R.id.premium_sticker_title)
        title.text = Settings.getString(Settings.getObject().path("gbsettings").path("restrictedContent"), "premiumStickerTitle", "")
        findViewById<ImageView>(R.id.premium_sticker_icon).setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon("premium", title.currentTextColor)))
    }

    /** Places the sticker in its view: "left", "center" or "right" */
    fun setAlignment(alignment: String) {
        gravity = Gravity.CENTER_VERTICAL or when (alignment) {
            "center" -> Gravity.CENTER_HORIZONTAL
            "right" -> Gravity.END
            else -> Gravity.START
        }
    }
}
