/*
 * Draws one shadow for each group of RecyclerView children that share a tag. Each draw pass scans
 * the laid-out ShadowDecorator children, notes which tags are on screen, and stores the bounds of
 * each group's first and last child in a map that lasts across passes. It then draws the shadow of
 * each on-screen tag over the span between those bounds, inset by the group's paddings, and clears
 * the stored bounds of tags that have left the screen. Below API 28 nothing is drawn.
 */
package com.obvizo.v2.core.common.views.shadow.v2

import android.graphics.Canvas
import android.graphics.Region

import androidx.recyclerview.widget.RecyclerView

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.shadow.v2.data.ShadowDrawingInfo

import java.util.HashMap

class ShadowItemDecoration(private val recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {

    /**
     * Keyed by tag. Entries are never removed, only their bounds reset, so a group's shadow and
     * paddings survive scrolling off and back.
     */
    private val shadowMapping = HashMap<String, ShadowDrawingInfo>()
    /**
     * Holds the tags seen in the current pass and is rebuilt at the start of each onDraw.
     */
    private val currentlyDrawnTags = arrayListOf<String>()
    private var shouldDisableShadow = false

    init {
        if (!Utils.hasPie_API28()) {
            shouldDisableShadow = true
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        if (shouldDisableShadow) {
            return
        }

        currentlyDrawnTags.clear()
        val layoutManager = parent.layoutManager
        if (layoutManager != null) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (child is ShadowDecorator) {
                    val globalShadowListInfo = child.globalShadowListInfo

                    if (globalShadowListInfo != null) {

                        currentlyDrawnTags.add(globalShadowListInfo.tag)

                        // Middle children only mark their tag as visible, and only a group's end
                        // children create or update its entry. A group whose ends have never been
                        // on screen therefore has no entry and draws nothing.
                        if (globalShadowListInfo.isFirst || globalShadowListInfo.isLast) {
                            // The data that will contains the bounds of the first and the last child
                            // associated to a shadow
                            var info = if (shadowMapping.containsKey(globalShadowListInfo.tag)) {
                                shadowMapping[globalShadowListInfo.tag]
                            } else {
                                val shadowDrawingInfo = ShadowDrawingInfo()
                                shadowMapping[globalShadowListInfo.tag] = shadowDrawingInfo
                                shadowDrawingInfo
                            }

                            // set VirtualShadow
                            if (info?.virtualShadow == null) {
                                // The first end child found with a shadow supplies it, and later
                                // children never replace it.
                                if (child.globalVirtualShadow != null) {
                                    info?.virtualShadow = child.globalVirtualShadow
                                }
                            }

                            // set paddings
                            info?.paddings = globalShadowListInfo.paddings

                            if (globalShadowListInfo.isFirst) {
                                info?.firstChildBounds = UiUtils.getViewBounds(child)
                            }
                            if (globalShadowListInfo.isLast) {
                                info?.lastChildBounds = UiUtils.getViewBounds(child)
                            }
                        }
                    }
                }
            }
        }

        for (tag in shadowMapping.keys) {
            val info = shadowMapping[tag]
            if (currentlyDrawnTags.contains(tag)) {
                if (info != null) {
                    canvas.save()
                    // Example: with a parent 1000 high, a first child whose top is 200 with
                    // paddingTop 16, and no stored last-child bounds, top becomes 216 and bottom
                    // 2000. The shadow then runs past the lower edge as if the group continued.
                    var left = 0
                    var right = parent.measuredWidth
                    var top = -parent.measuredHeight // Make the top out of screen
                    var bottom = parent.measuredHeight * 2 // Make the bottom out of screen

                    if (info.firstChildBounds != null) {
                        top = info.firstChildBounds!!.top + info.paddings.paddingTop
                        left = info.firstChildBounds!!.left + info.paddings.paddingLeft
                        right = info.firstChildBounds!!.right - info.paddings.paddingRight
                    }
                    // When both ends are known, left and right come from the last child,
                    // overriding the values taken from the first child.
                    if (info.lastChildBounds != null) {
                        bottom = info.lastChildBounds!!.bottom - info.paddings.paddingBottom
                        left = info.lastChildBounds!!.left + info.paddings.paddingLeft
                        right = info.lastChildBounds!!.right - info.paddings.paddingRight
                    }

                    val virtualShadow = info.virtualShadow
                    virtualShadow?.setShadowPosition(left, right, top, bottom)

                    // Clipping out the shadow's own path keeps it off the area inside the shape,
                    // so only its outer part shows. The save and restore keep that clip from
                    // reaching other tags.
                    val shadowPath = virtualShadow?.shadowPath
                    if (shadowPath != null) {
                        if (Utils.hasOreo_API26()) {
                            canvas.clipOutPath(shadowPath)
                        } else {
                            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE)
                        }
                    }

                    virtualShadow?.onDraw(canvas)
                    canvas.restore()
                }
            } else {
                // Resetting both ends means that when the group returns, bounds from its last
                // appearance are not reused before its ends are measured again.
                info?.firstChildBounds = null
                info?.lastChildBounds = null
            }
        }
    }
}
