package com.obvizo.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * What covers the bottom of the screens, for them to keep their content visible: the keyboard (told by the root
 * activity) and the extra height a screen sets (in pixels). No ad banner is ever shown (GBAdBannerContainerView serves
 * none) and the app has no mini player. A screen is known by its inset id; its state is told again on every change.
 */
object InsetsManager {

    enum class OnScreenVisibility { VISIBLE, GONE }

    /**
     * What shows over the bottom of a screen
     */
    data class OnScreenState(val bannerAdState: OnScreenVisibility, val transversalPlayerState: OnScreenVisibility)

    private var keyboardVisibility = OnScreenVisibility.GONE
    private val additionalHeights = HashMap<String, Int>()
    private val screenStates = HashMap<String, MutableLiveData<OnScreenState>>()

    fun setOnKeyboardVisibility(visibility: OnScreenVisibility) {
        keyboardVisibility = visibility
        notifyScreens(screenStates.keys)
    }

    /**
     * A height of its own that a screen keeps free at its bottom (a bar of buttons...)
     */
    fun setAdditionalHeight(insetId: String, height: Int) {
        additionalHeights[insetId] = height
        notifyScreens(listOf(insetId))
    }

    fun getScreenState(insetId: String): LiveData<OnScreenState> =
        screenStates.getOrPut(insetId) { MutableLiveData(createScreenState()) }

    /**
     * The height covered at the bottom of the screen: when asked, the screen's own extra height (nothing when asked
     * only while the keyboard is open and it is not). Nothing else covers the screens: the window's insets are left to
     * the views, and there is no ad banner nor mini player (isBottom and withOverlayHeight ask for those).
     */
    @Suppress("UNUSED_PARAMETER")
    fun getInsetValue(
        insetId: String,
        isBottom: Boolean = true,
        onlyWhenKeyboardOpened: Boolean = false,
        withAdditionalHeight: Boolean = true,
        withOverlayHeight: Boolean = true
    ): Int {
        if (onlyWhenKeyboardOpened && keyboardVisibility != OnScreenVisibility.VISIBLE) return 0
        return if (withAdditionalHeight) additionalHeights[insetId] ?: 0 else 0
    }

    private fun createScreenState() = OnScreenState(OnScreenVisibility.GONE, OnScreenVisibility.GONE)

    private fun notifyScreens(insetIds: Collection<String>) {
        for (insetId in insetIds.toList()) {
            screenStates[insetId]?.value = createScreenState()
        }
    }
}
