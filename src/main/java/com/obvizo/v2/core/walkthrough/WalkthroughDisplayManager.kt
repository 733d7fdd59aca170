/*
 * Decides whether the walkthrough is shown, and shows it by adding a WalkthroughFragment to the
 * host activity. The show flag is kept under one key in a private SharedPreferences file whose
 * name starts with the sandbox directory prefix. shouldDisplayWalkthrough reads the flag, which
 * defaults to true, and setShouldDisplayWalkthrough writes it.
 */
package com.obvizo.v2.core.walkthrough

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.walkthrough.fragments.WalkthroughFragment
import com.obvizo.v2.data.Settings

object WalkthroughDisplayManager {
    private val TAG = WalkthroughDisplayManager::class.java.simpleName

    private const val WALKTHROUGH_SHARED_PREFERENCES = "GB_walkthrough_preferences"
    private const val WALKTHROUGH_SHOULDDISPLAY_KEY = "walkthrough_shoulddisplay"

    fun initializeWalkthrough(context: Context?) {
        // The cast throws if the context is not a FragmentActivity. commitAllowingStateLoss lets
        // the add go ahead even after the activity has saved its state.
        if (context != null) {
            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                .add(WalkthroughFragment(), WalkthroughFragment.TAG).commitAllowingStateLoss()
        }
    }

    /*
     * Returns whether the walkthrough should be displayed. It checks the settings and the saved preference
     */
    fun shouldDisplayWalkthrough(): Boolean {
        if (Settings.getGbsettingsWalkthroughNode() == null) {
            return false
        }

        if (Settings.getGbsettingsWalkthroughStepsorder().size == 0) {
            return false
        }

        val prefs = GBApplication.getAppContext()
            .getSharedPreferences(GBApplication.getSandboxDirPrefix() + WALKTHROUGH_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val shouldDisplay = prefs.getBoolean(WALKTHROUGH_SHOULDDISPLAY_KEY, true)

        // && binds tighter than ||, so a sandbox app gets true even when the saved flag is false.
        // Other apps need the flag set and a ping type of 1.
        return shouldDisplay && StatsManager.getInstance().getPingType() == 1 || GBApplication.isSandboxApp()
    }

    fun setShouldDisplayWalkthrough(shouldDisplay: Boolean) {
        val prefs = GBApplication.getAppContext()
            .getSharedPreferences(GBApplication.getSandboxDirPrefix() + WALKTHROUGH_SHARED_PREFERENCES, Context.MODE_PRIVATE)

        val editor = prefs.edit()
        editor.putBoolean(WALKTHROUGH_SHOULDDISPLAY_KEY, shouldDisplay)
        // commit writes synchronously, so a later read sees the new flag at once.
        editor.commit()
    }
}
