package com.obvizo.v2

import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * What covers the bottom of the screens, for them to keep their content visible: the device's navigation bar and
 * keyboard (from the root activity's window insets), the mini player and the extra height a screen sets (all in
 * pixels). No ad banner is ever shown (GBAdBannerContainerView serves none). A screen is known by its inset id; its
 * state is told again on every change.
 */
object InsetsManager {

    enum class OnScreenVisibility { VISIBLE, GONE }

    /**
     * What shows over the bottom of a screen
     */
    data class OnScreenState(val bannerAdState: OnScreenVisibility, val transversalPlayerState: OnScreenVisibility)

    private var keyboardVisibility = OnScreenVisibility.GONE
    private var keyboardHeight = 0
    private var systemBottomInset = 0
    private var transversalPlayerHeight = 0
    private val additionalHeights = HashMap<String, Int>()
    private val screenStates = HashMap<String, MutableLiveData<OnScreenState>>()

    fun setOnKeyboardVisibility(visibility: OnScreenVisibility) {
        keyboardVisibility = visibility
        notifyScreens(screenStates.keys)
    }

    /**
     * The window insets of the root activity: the navigation bar's and the keyboard's heights
     */
    fun setWindowInsets(insets: WindowInsetsCompat) {
        systemBottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        notifyScreens(screenStates.keys)
    }

    /**
     * The height of the mini player shown over the bottom of all screens (0 when hidden)
     */
    fun setTransversalPlayerHeight(height: Int) {
        transversalPlayerHeight = height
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
     * The height covered at the bottom of the screen: the keyboard when it is open (nothing else when asked only
     * then), else the navigation bar for a view at the bottom of the window; plus, when asked, the screen's own extra
     * height and what shows over it (the mini player)
     */
    fun getInsetValue(
        insetId: String,
        isBottom: Boolean = true,
        onlyWhenKeyboardOpened: Boolean = false,
        withAdditionalHeight: Boolean = true,
        withOverlayHeight: Boolean = true
    ): Int {
        val keyboardOpened = keyboardVisibility == OnScreenVisibility.VISIBLE
        if (onlyWhenKeyboardOpened && !keyboardOpened) return 0
        var value = if (keyboardOpened) keyboardHeight else if (isBottom) systemBottomInset else 0
        if (withAdditionalHeight) value += additionalHeights[insetId] ?: 0
        if (withOverlayHeight) value += transversalPlayerHeight
        return value
    }

    private fun createScreenState() = OnScreenState(
        OnScreenVisibility.GONE,
        if (transversalPlayerHeight > 0) OnScreenVisibility.VISIBLE else OnScreenVisibility.GONE
    )

    private fun notifyScreens(insetIds: Collection<String>) {
        for (insetId in insetIds.toList()) {
            screenStates[insetId]?.value = createScreenState()
        }
    }
}
