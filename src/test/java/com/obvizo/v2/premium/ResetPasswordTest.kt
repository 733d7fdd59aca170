/*
 * Drives the reset-password dialog that a restriction view's forgot-password link opens. Each test
 * starts the stub backend before it and stops it after. The helper adds a restriction view to the
 * launcher's content, clicks the link and finds the dialog by its fragment tag. One test checks
 * the message, the e-mail keyboard, the single POST and the dialog's removal; the other checks
 * that an empty address shows a toast, keeps the dialog and sends nothing.
 */
package com.obvizo.v2.premium

import android.text.InputType
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.restricted.views.RestrictedObstrusiveView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/** "Forgot password?" on a locked item: the reset dialog sends the e-mail to the accounts backend. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {

    private lateinit var backend: BackendServer

    @Before
    fun start() {
        backend = Screens.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /** The launcher with a locked item: its "forgot password?" link opens the dialog */
    private fun openResetDialog(): Pair<FragmentActivity, DialogFragment> {
        // Cast to FragmentActivity so the dialog can be looked up through its support fragment
        // manager.
        val activity = Screens.launchLauncherActivity().get() as FragmentActivity
        val restriction = RestrictedObstrusiveView(activity).apply { initUI("4") }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(restriction)
        restriction.findViewById<TextView>(R.id.restricted_forgot_password).performClick()
        Screens.idle()
        // The cast throws if no fragment carries that tag, which fails the test at once.
        return activity to activity.supportFragmentManager.findFragmentByTag("ResetPasswordDialogFragment") as DialogFragment
    }

    @Test
    fun emailIsSentToTheBackendAndTheDialogCloses() {
        val (activity, dialog) = openResetDialog()
        val view = dialog.requireView()
        assertEquals("Enter your email address to receive a link to reset your password.", view.findViewById<TextView>(R.id.tv_message).text)

        // the keyboard is a text one, laid out for an e-mail address
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, view.findViewById<EditText>(R.id.mail_edit).inputType)
        view.findViewById<EditText>(R.id.mail_edit).setText("reader@example.com")
        view.findViewById<Button>(R.id.positive_button).performClick()
        // The request is not there right after the click, so the test waits until the backend has
        // recorded one before reading it.
        Screens.waitFor { backend.posted().isNotEmpty() }
        // single() also fails if more than one request arrived, so one click must post exactly
        // once.
        val posted = backend.posted().single()
        assertEquals("POST /users/forgot_password", "${posted.method} ${posted.path}")
        assertEquals("""{"email":"reader@example.com"}""", posted.body)
        // A null lookup by tag means the dialog has been removed from the fragment manager.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ResetPasswordDialogFragment"))
    }

    @Test
    fun emptyEmailShowsTheInvalidMessageAndSendsNothing() {
        val (_, dialog) = openResetDialog()
        dialog.requireView().findViewById<Button>(R.id.positive_button).performClick()
        Screens.idle()
        assertEquals("Your email address is invalid.", ShadowToast.getTextOfLatestToast())
        // The dialog stays added, so the user can correct the address.
        assertTrue(dialog.isAdded)
        // A short real-time wait first, so that a request sent off the main thread would have had
        // time to reach the backend; only then does an empty list show that nothing was sent.
        Thread.sleep(200)
        assertTrue(backend.posted().isEmpty())
    }
}
