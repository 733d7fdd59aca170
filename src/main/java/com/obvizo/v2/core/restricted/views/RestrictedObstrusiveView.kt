package com.obvizo.v2.core.restricted.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.obvizo.v2.R
import com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.activities.SubscriptionLandingPageActivity
import com.obvizo.v2.core.users.fragments.ResetPasswordDialogFragment
import com.obvizo.v2.data.Settings

/**
 * Covers the content of a premium item that is not in full version: a button to subscribe, which opens the
 * subscription landing page, and a "forgot password?" link for subscribers with an account. Its texts are the
 * settings' gbsettings.restrictedContent.subscribeButtonTitle and forgotPasswordTitle.
 */
class RestrictedObstrusiveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.restricted_obstrusive_view, this)
        // the content under it takes no touch
        isClickable = true
    }

    fun initUI(sectionId: String) {
        val settings = Settings.getObject().path("gbsettings").path("restrictedContent")
        layoutDirection = if (Settings.getGbsettingsSectionsIsrtl(sectionId)) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
        setBackgroundColor(Settings.getGbsettingsRestrictedContentObstrusiveBackgroundColor())

        findViewById<Button>(R.id.restricted_subscribe_button).apply {
            text = Settings.getString(settings, "subscribeButtonTitle", "")
            setOnClickListener { context.startActivity(Intent(context, SubscriptionLandingPageActivity::class.java)) }
        }
        findViewById<TextView>(R.id.restricted_forgot_password).apply {
            text = Settings.getString(settings, "forgotPasswordTitle", "")
            setOnClickListener {
                ResetPasswordDialogFragment.newInstance().show((context as FragmentActivity).supportFragmentManager, ResetPasswordDialogFragment::class.java.simpleName)
            }
        }
    }
}
