/*
 * Draws a configurable background behind a single child view: a shadow kept outside the shape, a
 * filled rounded path, an optional drawable and per-side borders with rounded corners. On each
 * layout, the drawing rectangle is taken either from the child's bounds or from the whole view.
 * The clip path is then rebuilt from that rectangle, the corner radius and the border size. At
 * draw time the same path serves as the region the shadow must stay outside of, as the shape
 * filled with the background color, and optionally as the clip for the child. Setters for color,
 * radius and border size push their values into the two paints or rebuild the path at once, and
 * setViewAlpha scales shadow, paint and child opacity together.
 */
package com.obvizo.v2.core.common.views.background

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.view.children

import com.obvizo.gbuikit.components.GBUISingleChildView
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.background.data.GBBorderInfo
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

/**
 * Main view which handle background for views, it can handle shadow / shape / borders / background
 */
open class GBBackgroundViewV2 : GBUISingleChildView {
    /**
     * Contains information about which corners should draw a shape.
     */
    var backgroundShapeInfo: GBBackgroundShapeInfo =
        GBBackgroundShapeInfo()

    /**
     * Will allow to know where a border should be drawn
     */
    var borderDrawInfo: GBBorderInfo = GBBorderInfo()

    /**
     * Drawable drawn as background
     */
    var backgroundDrawableObject: Drawable? = null
        set(value) {
            field = value
            // If a drawable is set we can remove the background color
            if (field != null) {
                // Going through the bgColor setter also sets bgPaint's color to 0, so the rounded
                // path is filled fully transparent and only the drawable shows; setting the
                // drawable back to null leaves bgColor at 0.
                bgColor = 0
            }
        }

    /**
     * Corners radius
     */
    private var cornerRadius: Float = 0f
        set(value) {
            field = value
            // Rebuilding here keeps clipPath in step with the radius without waiting for the next
            // layout.
            updateClipPath()
        }

    /**
     * Every assignment is copied into bgPaint, which fills clipPath in drawComponents; 0 is also
     * read by setViewAlpha as "no background" and forces the paint alpha to 0.
     */
    var bgColor: Int = 0
        set(value) {
            field = value
            bgPaint.color = value
        }

    var borderSize: Int = 1.getPx()
        set(value) {
            field = value
            borderPaint.strokeWidth = value.toFloat()
            updateClipPath()
            // The stroke is centered on the drawn line, so drawBorder moves each line inward by
            // half the width to keep it inside drawingBounds; integer division gives 1 for a width
            // of 3. A width of 0 or less keeps the previous offset.
            if (borderSize > 0) borderOffset = borderSize / 2
        }

    var borderColor: Int = 0
        set(value) {
            field = value
            borderPaint.color = value
        }

    /**
     * Shadow drawn around the background
     */
    var virtualShadow: GBVirtualShadow? = null

    /**
     * Whether the view will be drawn on the child
     */
    var shouldDrawOnChild: Boolean = true

    /**
     * Whether the canvas will be clipped on the child
     */
    var shouldClipOnChild: Boolean = false


    /**
     * Rectangle that the path, drawable, shadow and border lines all use; it is reassigned or
     * overwritten on each onLayout.
     */
    var drawingBounds: Rect = Rect()
    /**
     * Recomputed only by updateClipPath, so changes to backgroundShapeInfo or borderColor reach
     * the path only at the next radius change, border size change or layout.
     */
    private var clipPath: Path = Path()
    private val bgPaint = Paint().apply {
        color = bgColor
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint().apply {
        color = borderColor
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = borderSize.toFloat()
    }

    /**
     * Both are filled by setSettingsShadow and read by setViewAlpha, so alpha changes always scale
     * from the shadow's starting opacity rather than compounding.
     */
    var shadowOriginalRGBColor: Int? = null
    var shadowOriginalOpacity: Float? = null

    // Border's offset is based on half of the border's width
    private var borderOffset = 0


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // ViewGroup-based views skip onDraw by default; without this call, no background, shadow
        // or border would be painted.
        setWillNotDraw(false)
    }

    /**
     * Use this method to ask the background view to update corners radius.
     * @param gbUiShape - the shape settings
     */
    fun setSettingsShape(gbUiShape: GBSettingsShape) {
        // The shape settings are turned into a pixel radius, and the cornerRadius setter then
        // rebuilds clipPath.
        cornerRadius = GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(gbUiShape))
    }

    fun setSettingsShadow(gbUiShadow: GBSettingsShadow, gbUiShape: GBSettingsShape) {
        // The shadow is created with the current border size, so later borderSize changes do not
        // reach an existing shadow until this is called again.
        virtualShadow = GBVirtualShadow.newInstance(gbUiShadow, gbUiShape, borderSize)

        // get the original shadow color and store its opacity
        // and its color without the opacity
        virtualShadow?.run {
            // shadowColor is read as an ARGB int; for 0x80FF0000 this keeps pure red and, below,
            // stores opacity 128 / 255 ≈ 0.50.
            shadowOriginalRGBColor = Color.rgb(
                (shadowColor shr 16) and 0xff,
                (shadowColor shr 8) and 0xff,
                shadowColor and 0xff
            )
            shadowOriginalOpacity = ((shadowColor shr 24) and 0xff) / 255f
        }
    }

    /**
     * adjust opacity to a value between 0 (transparent) and 1 (fully opaque)
     */
    fun setViewAlpha(aAlpha : Float) {

        if (shadowOriginalRGBColor != null && shadowOriginalOpacity != null) {
            virtualShadow?.run {
                // New opacity is the stored original times aAlpha, e.g. 0.50 × 0.5 = 0.25,
                // reapplied on the original RGB.
                shadowColor = GBUiUtils.addOpacityOnColor(
                    color = GBUIColor(shadowOriginalRGBColor ?: return@run),
                    opacity = (shadowOriginalOpacity ?: return@run) * aAlpha
                ).toInt()
            }
        }

        // adjust opacity for the background and borders
        bgPaint.alpha = if (bgColor == 0) 0 else (aAlpha * Color.alpha(bgColor)).toInt()
        // Paint alpha is scaled from the color's own alpha, e.g. 255 × 0.5 gives 127; a color of 0
        // keeps alpha 0.
        borderPaint.alpha = if (borderColor == 0) 0 else (aAlpha * Color.alpha(borderColor)).toInt()

        // adjust opacity for the children
        children.forEach {
            // Children are given aAlpha directly, replacing rather than multiplying any alpha they
            // had.
            it.alpha = aAlpha
        }

        invalidate()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // reset the opacity when the view becomes visible
        if (visibility == View.VISIBLE)
            // Any alpha set earlier through setViewAlpha is undone each time the view is made
            // visible.
            setViewAlpha(1f)
    }

    /**
     * Border are displayable if border size is bigger than 0 and border color isn't transparent
     */
    fun isBorderDisplayable(): Boolean = borderSize > 0 && borderColor != 0

    /**
     * Rounded rect [Path] builder based on [RectF]
     */
    private fun roundedRect(
        l: Float,
        t: Float,
        r: Float,
        b: Float,
        radius: Float
    ): Path {
        val path = Path()
        // A negative radius is clamped to 0, giving square corners.
        val cornerRadius = if (radius < 0) 0f else radius

        val radii = FloatArray(8)
        val oRect = RectF(l, t, r, b)

        // Only corners flagged in backgroundShapeInfo are rounded; the others get radius 0 for
        // both x and y.
        val topLeftRadius = if (backgroundShapeInfo.shapeOnTopLeft) cornerRadius else 0f
        val topRightRadius = if (backgroundShapeInfo.shapeOnTopRight) cornerRadius else 0f
        val bottomLeftRadius = if (backgroundShapeInfo.shapeOnBottomLeft) cornerRadius else 0f
        val bottomRightRadius = if (backgroundShapeInfo.shapeOnBottomRight) cornerRadius else 0f

        radii[0] = topLeftRadius
        radii[1] = topLeftRadius

        radii[2] = topRightRadius
        radii[3] = topRightRadius

        radii[4] = bottomLeftRadius
        radii[5] = bottomLeftRadius
        radii[6] = bottomRightRadius
        radii[7] = bottomRightRadius

        // Each corner takes an x/y pair from radii, so the same value in both slots makes circular
        // rather than elliptical corners.
        path.addRoundRect(oRect, radii, Path.Direction.CW)

        return path
    }

    /**
     * Custom drawn borders have different parts that can be enabled/disabled
     */
    private fun drawBorder(canvas: Canvas) {
        // Holds how far the top line must start right of the left edge, so it meets the top-left
        // arc drawn by the left pass instead of overlapping it.
        var leftOffset = 0f
        if (borderDrawInfo.drawLeft) {
            val topOffset =
                if (borderDrawInfo.drawTop && backgroundShapeInfo.shapeOnTopLeft) cornerRadius else 0f
            val bottomOffset =
                if (borderDrawInfo.drawBottom && backgroundShapeInfo.shapeOnBottomLeft) cornerRadius else 0f

            // The vertical line is shortened by cornerRadius at an end only when that corner has
            // both an arc and the adjoining side.
            canvas.drawLine(
                (drawingBounds.left + borderOffset).toFloat(),
                drawingBounds.top + topOffset,
                (drawingBounds.left.toFloat() + borderOffset),
                drawingBounds.bottom - bottomOffset,
                borderPaint
            )

            if (borderDrawInfo.drawTop && backgroundShapeInfo.shapeOnTopLeft) {
                // For left 0, top 0, offset 1 and radius 8, the oval is (1,1)-(17,17); the sweep
                // from 180° to 270° joins the left line to the top line.
                canvas.drawArc(
                    (drawingBounds.left + borderOffset).toFloat(),
                    (drawingBounds.top + borderOffset).toFloat(),
                    drawingBounds.left + borderOffset + cornerRadius * 2,
                    drawingBounds.top + borderOffset + cornerRadius * 2,
                    180f, 90f, false, borderPaint
                )
            }

            leftOffset = topOffset
        }

        if (borderDrawInfo.drawTop) {
            val rightOffset =
                if (borderDrawInfo.drawRight && backgroundShapeInfo.shapeOnTopRight) cornerRadius else 0f

            // The top line runs from the end of the top-left arc to the start of the top-right
            // arc, or to the edges when those arcs are absent.
            canvas.drawLine(
                drawingBounds.left + leftOffset,
                (drawingBounds.top + borderOffset).toFloat(),
                drawingBounds.right - rightOffset,
                (drawingBounds.top + borderOffset).toFloat(),
                borderPaint
            )

            if (borderDrawInfo.drawRight && backgroundShapeInfo.shapeOnTopRight) {
                // The top-right arc is drawn in the top pass, sweeping backwards from 0° to −90°
                // inside an oval of width 2 × cornerRadius at the right edge.
                canvas.drawArc(
                    drawingBounds.right - borderOffset - cornerRadius * 2,
                    (drawingBounds.top + borderOffset).toFloat(),
                    (drawingBounds.right - borderOffset).toFloat(),
                    drawingBounds.top + borderOffset + cornerRadius * 2,
                    0f, -90f, false, borderPaint
                )
            }
        }

        if (borderDrawInfo.drawRight) {
            val topOffset =
                if (borderDrawInfo.drawTop && backgroundShapeInfo.shapeOnTopRight) cornerRadius else 0f
            val bottomOffset =
                if (borderDrawInfo.drawBottom && backgroundShapeInfo.shapeOnBottomRight) cornerRadius else 0f

            canvas.drawLine(
                (drawingBounds.right - borderOffset).toFloat(),
                drawingBounds.top + topOffset,
                (drawingBounds.right - borderOffset).toFloat(),
                drawingBounds.bottom - bottomOffset,
                borderPaint
            )

            if (borderDrawInfo.drawBottom && backgroundShapeInfo.shapeOnBottomRight) {
                // The bottom-right arc sweeps 0° to 90°, from the right line down to the bottom
                // line.
                canvas.drawArc(
                    drawingBounds.right - borderOffset - cornerRadius * 2,
                    drawingBounds.bottom - borderOffset - cornerRadius * 2,
                    (drawingBounds.right - borderOffset).toFloat(),
                    (drawingBounds.bottom - borderOffset).toFloat(),
                    0f, 90f, false, borderPaint
                )
            }
        }

        if (borderDrawInfo.drawBottom) {
            val leftOffset =
                if (borderDrawInfo.drawLeft && backgroundShapeInfo.shapeOnBottomLeft) cornerRadius else 0f
            val rightOffset =
                if (borderDrawInfo.drawRight && backgroundShapeInfo.shapeOnBottomRight) cornerRadius else 0f

            // This leftOffset shadows the outer one and depends on the bottom-left corner rather
            // than the top-left one.
            canvas.drawLine(
                drawingBounds.left + leftOffset,
                (drawingBounds.bottom - borderOffset).toFloat(),
                drawingBounds.right - rightOffset,
                (drawingBounds.bottom - borderOffset).toFloat(),
                borderPaint
            )

            if (borderDrawInfo.drawLeft && backgroundShapeInfo.shapeOnBottomLeft) {
                // The bottom-left arc sweeps 90° to 180°, from the bottom line up to the left
                // line.
                canvas.drawArc(
                    (drawingBounds.left + borderOffset).toFloat(),
                    drawingBounds.bottom - borderOffset - cornerRadius * 2,
                    drawingBounds.left + borderOffset + cornerRadius * 2,
                    (drawingBounds.bottom - borderOffset).toFloat(),
                    90f, 90f, false, borderPaint
                )
            }
        }
    }

    /**
     * Draw everything
     */
    private fun drawComponents(canvas: Canvas) {
        // The shadow is only drawn outside of the clip path
        canvas.save()

        // Both branches leave only the area outside clipPath drawable; clipOutPath needs API 26,
        // and the older clipPath with Region.Op.DIFFERENCE does the same before that.
        if (Utils.hasOreo_API26()) {
            canvas.clipOutPath(clipPath)
        } else {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
        }

        // The shadow is repositioned on every draw from the current drawingBounds, so layout
        // changes need no separate update.
        virtualShadow?.setShadowPosition(
            drawingBounds.left,
            drawingBounds.right,
            drawingBounds.top,
            drawingBounds.bottom
        )

        virtualShadow?.onDraw(canvas)
        canvas.restore()

        // The fill comes after restore, so it is not limited by the outside-only clip, and it is
        // drawn over the shadow.
        canvas.drawPath(clipPath, bgPaint)

        // The drawable is stretched to drawingBounds and drawn over the fill, but it is not
        // clipped to the rounded path.
        backgroundDrawableObject?.bounds = drawingBounds
        backgroundDrawableObject?.draw(canvas)

        // Borders are painted last, so they sit on top of both the fill and the drawable.
        if (isBorderDisplayable()) drawBorder(canvas)

    }


    /**
     * Clip Path is used for background and clipping/outside drawing
     */
    private fun updateClipPath() {
        // Where the border is shown, its width is added to the radius, e.g. cornerRadius 8 and
        // borderSize 2 give 10.
        clipPath = roundedRect(
            drawingBounds.left.toFloat(),
            drawingBounds.top.toFloat(),
            drawingBounds.right.toFloat(),
            drawingBounds.bottom.toFloat(),
            cornerRadius + if (isBorderDisplayable()) borderSize else 0
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // When drawing on the child, the background follows the child's bounds; otherwise it
        // covers the whole measured view from 0,0.
        if (shouldDrawOnChild && view != null) {
            drawingBounds = UiUtils.getViewBounds(view)
        } else {
            drawingBounds.apply {
                left = 0
                top = 0
                right = measuredWidth
                bottom = measuredHeight
            }
        }
        // The path must be rebuilt after drawingBounds changes, since roundedRect reads the
        // rectangle only when called.
        updateClipPath()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawComponents(canvas)
    }

    override fun drawChild(canvas: Canvas, child: View?, drawingTime: Long): Boolean {
        // With clipping on, the child is limited to the rounded background path, and the canvas is
        // restored after the child is drawn, so sibling drawing is not clipped.
        return if (shouldClipOnChild) {
            canvas.save()
            // Clip the child on the background path
            canvas.clipPath(clipPath)
            super.drawChild(canvas, child, drawingTime).also { canvas.restore() }
        } else super.drawChild(canvas, child, drawingTime)
    }


}
