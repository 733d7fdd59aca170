/*
 * Walks a locked premium sound from the podcasts list to the subscription landing page and its
 * parental gate. showLockedItem points section "4" at a premium feed, opens the first cell's
 * detail and returns its visible restriction view. openLandingPage clicks subscribe, builds the
 * started landing activity and begins recording every value GBSubscriptionManager.purchaseLiveData
 * emits. answerGate reads the gate's arithmetic question, computes it and types a chosen answer.
 * The observer must be removed after each test, because observeForever keeps it registered on that
 * LiveData until removed.
 */
package com.obvizo.v2.premium

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.children
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.classicV3.core.subscriptions.GBSubscriptionManager
import com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.activities.SubscriptionLandingPageActivity
import com.obvizo.v2.core.restricted.premiumstickers.PremiumStickerView
import com.obvizo.v2.core.restricted.views.RestrictedObstrusiveView
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailActivity
import com.obvizo.v2.core.sounds.list.views.SoundListGrenadineCell
import androidx.lifecycle.Observer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.backend.BackendServer

/** A premium item's sticker and restriction view, the landing page, the parental gate and the unpaid purchase. */
@RunWith(RobolectricTestRunner::class)
class RestrictedContentTest {

    private lateinit var backend: BackendServer
    /**
     * Every value the purchase LiveData emits, in order, nulls included; cleared once the landing
     * page opens so earlier values do not count.
     */
    private val purchases = mutableListOf<GBSubscriptionManager.Purchase?>()
    private val purchaseObserver = Observer<GBSubscriptionManager.Purchase?> { purchases += it }

    @Before
    fun start() {
        backend = Screens.startBackend()
    }

    @After
    fun stop() {
        GBSubscriptionManager.purchaseLiveData.removeObserver(purchaseObserver)
        backend.stop()
    }

    /** A premium sound that is not in full version, opened from the podcasts tab: its detail's sticker and restriction view. */
    private fun showLockedItem(): Pair<Activity, RestrictedObstrusiveView> {
        // The section's feed URL is rewritten before launch, so the podcasts tab loads the premium
        // feed.
        Screens.gbsettings().with("sections").with("4").put("rewritedUrl", "premium/podcasts")
        Screens.showFirst("podcasts")
        val root = Screens.launchLauncherActivity().get()
        // Cells only appear once the feed has loaded, so the test waits until one is in the view
        // tree.
        Screens.waitFor { views(root.window.decorView).any { it is SoundListGrenadineCell } }
        // single() requires exactly one cell. Clicking its content only records the detail's start
        // intent, so the detail is built from that intent on the next line.
        views(root.window.decorView).filterIsInstance<SoundListGrenadineCell>().single().mCellContent.performClick()
        val detail = Robolectric.buildActivity(SoundPodcastDetailActivity::class.java, shadowOf(root).nextStartedActivity).setup().get()
        Screens.idle()
        assertEquals(View.VISIBLE, views(detail.window.decorView).filterIsInstance<PremiumStickerView>().single().visibility)
        // The detail may hold several restriction views; the visible one is returned, and single
        // fails if none or more than one is visible.
        return detail to views(detail.window.decorView).filterIsInstance<RestrictedObstrusiveView>().single { it.visibility == View.VISIBLE }
    }

    /**
     * Root first, then every descendant depth-first; a view that is not a group yields just
     * itself.
     */
    private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.children?.flatMap { views(it) }?.toList() ?: emptyList())

    private fun openLandingPage(activity: Activity, restriction: RestrictedObstrusiveView): ActivityController<SubscriptionLandingPageActivity> {
        restriction.findViewById<Button>(R.id.restricted_subscribe_button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SubscriptionLandingPageActivity::class.java.name, intent.component!!.className)
        // Registration comes after the subscribe click, and purchases is cleared right after, so a
        // value LiveData replays on registration is dropped.
        GBSubscriptionManager.purchaseLiveData.observeForever(purchaseObserver)
        purchases.clear()
        return Robolectric.buildActivity(SubscriptionLandingPageActivity::class.java, intent).setup()
    }

    private fun buyButton(landing: Activity, productId: String): Button =
        landing.window.decorView.findViewWithTag<View>(productId).findViewById(R.id.product_subscription_button)

    private fun answerGate(answer: (Int) -> Int) {
        val gate = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(gate.isShowing)
        // The message must hold "a + b = ?" or "a - b = ?"; for "7 - 3 = ?" the parts are 7, "-"
        // and 3 and the result is 4. The !! fails the test when no question matches.
        val (a, op, b) = Regex("""(\d+) ([+-]) (\d+) = \?""").find(shadowOf(gate).message)!!.destructured
        val result = if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()
        // answer receives the correct result and returns the number to type, so a test can type a
        // wrong one such as result + 1.
        editTextIn(gate.window!!.decorView)!!.setText(answer(result).toString())
        // Confirming and then idling lets the purchase flow run before the caller checks
        // purchases.
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
    }

    private fun editTextIn(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { editTextIn(it) }

    @Test
    fun lockedItemShowsStickerAndSubscribeOpensOneCellPerProduct() {
        val (activity, restriction) = showLockedItem()
        val texts = Screens.visibleTexts(activity.window.decorView)
        assertTrue(texts.containsAll(listOf("Premium", "Subscribe to read on", "Already a subscriber? Forgot password?")))

        val landing = openLandingPage(activity, restriction).get()
        // Two product cells, monthly and yearly, whose texts are checked in order below.
        assertEquals(2, landing.findViewById<LinearLayout>(R.id.landing_products_container).childCount)
        assertEquals(
            listOf("Monthly", "Try it free for 7 days, then 4.99 a month.", "Start my 7 days trial", "Yearly", "49.99 a year.", "Subscribe for a year"),
            Screens.visibleTexts(landing.window.decorView)
        )
    }

    @Test
    fun gateWrongAnswerBuysNothingRightAnswerStartsAnUnpaidPurchase() {
        val (activity, restriction) = showLockedItem()
        val controller = openLandingPage(activity, restriction)
        val landing = controller.get()
        val monthly = "com.obvizo.v2.subscription.monthly"

        buyButton(landing, monthly).performClick()
        answerGate { it + 1 }
        // A wrong answer emits nothing.
        assertTrue(purchases.isEmpty())

        buyButton(landing, monthly).performClick()
        answerGate { it }
        // Exactly one emission for the monthly product with false as its second value; the landing
        // page stays open and the restriction stays visible.
        assertEquals(listOf(GBSubscriptionManager.Purchase(monthly, false)), purchases)
        assertFalse(landing.isFinishing)
        assertEquals(View.VISIBLE, restriction.visibility)

        // the screen destroyed with the gate open closes the gate
        buyButton(landing, monthly).performClick()
        val gate = ShadowAlertDialog.getLatestAlertDialog()
        // Destroying the landing page while its gate shows must dismiss the gate.
        controller.destroy()
        assertFalse(gate.isShowing)
    }
}
