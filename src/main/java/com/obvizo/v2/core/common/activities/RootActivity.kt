package com.obvizo.v2.core.common.activities

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.obvizo.v2.R

/**
 * Base of the root screens: sections show in its content container, and sections push their pages over it
 */
abstract class RootActivity : AppCompatActivity() {

    /**
     * Told by a section's category filters when the user picks another subsection
     */
    interface SubsectionChangeListener {
        fun notifyChangeSubsection(subsectionIndex: Int)
    }

    /**
     * Shows the fragment of a section over the current one in the content container
     */
    fun pushFragment(sectionId: String, fragment: Fragment, enterAnim: Int, exitAnim: Int, popEnterAnim: Int, popExitAnim: Int, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            .replace(R.id.root_fragment_container, fragment, sectionId)
        if (addToBackStack) transaction.addToBackStack(sectionId)
        transaction.commit()
    }
}
