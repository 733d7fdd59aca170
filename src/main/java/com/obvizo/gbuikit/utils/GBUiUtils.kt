/*
 * Static helpers for a view-based UI kit. They walk up a view's parent chain to change clipping,
 * focus and touch interception, and convert between dp, px and sp. They also build solid, gradient
 * and pressed-state backgrounds, measure text, read screen and system bar sizes, and produce
 * outline providers. The background builders are layered: createBackgroundWithPressedState picks a
 * corner radius per GBUIShape type, then generateRectangleGradientBackground or
 * generateRoundedGradientBackground picks a PaintDrawable gradient when the gradient is enabled,
 * or a solid GradientDrawable otherwise. getRadiusForShape supplies the corner radius for both
 * getInnerRadiusForShape and the outline provider. No mutable state is kept between calls.
 */
package com.obvizo.gbuikit.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Path
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.TransitionDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIFont
import com.obvizo.gbuikit.styles.GBUIGradient
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.styles.v2.GBUIBackgroundV2

import java.util.Locale

import kotlin.math.ceil
import kotlin.math.roundToInt

object GBUiUtils {

    private val TAG = GBUiUtils.javaClass.simpleName

    enum class ShapeType {
        SQUARE, ROUNDED, SQUAREROUNDED, CUSTOM
    }

    /**
     * Recurses upward from the given view. A view whose parent is null is left untouched, so the
     * topmost view is never changed. A non-ViewGroup start view is skipped, but its ancestors are
     * still set. The walk also stops where the parent is not a View, for example at the window's
     * root holder.
     */
    fun setAllParentsClips(view: View, enabled: Boolean) {
        if (view.parent == null) return
            if (view is ViewGroup) {
                view.clipChildren = enabled
                view.clipToPadding = enabled
                if (view.parent is View) {
                    setAllParentsClips(view.parent as View, enabled)
                }
            } else if (view.parent is View) {
                setAllParentsClips(view.parent as View, enabled)
            }
    }

    /**
     * Same upward walk as setAllParentsClips, but it stops after rootView has been processed:
     * rootView's own clip flags are set before the comparison ends the recursion. A null rootView,
     * or one that is not an ancestor, makes this walk to the top like setAllParentsClips.
     */
    fun setParentsClipsUntil(view: View, enabled: Boolean, rootView: View?) {
        if (view.parent == null) return
        if (view is ViewGroup) {
            view.clipChildren = enabled
            view.clipToPadding = enabled
            if (view.parent is View && rootView!=view) {
                setParentsClipsUntil(view.parent as View, enabled, rootView)
            }
        } else if (view.parent is View && rootView!=view) {
            setParentsClipsUntil(view.parent as View, enabled, rootView)
        }
    }

    /**
     * clearFocus is called only on ViewGroups in the chain, so a plain View passed in keeps its
     * focus. As in the other walks, the parentless top view is skipped.
     */
    fun removeAllParentsFocus(view: View) {
        if (view.parent == null) return
        if (view is ViewGroup) {
            view.clearFocus()
            if (view.parent is View) {
                removeAllParentsFocus(view.parent as View)
            }
        } else if (view.parent is View) {
            removeAllParentsFocus(view.parent as View)
        }
    }

    /**
     * scaledDensity includes the user's font scale, so the result follows text size settings; for
     * example 48 px with scaledDensity 3 gives 16 sp. The Int is divided by a Float, so no integer
     * truncation happens.
     */
    fun convertPxToSp(context: Context, px: Int): Float {
        return px/ context.resources.displayMetrics.scaledDensity
    }

    fun convertPxToSp(context: Context, px: Float): Float {
        return px / context.resources.displayMetrics.scaledDensity
    }

    /**
     * The dp value is scaled by densityDpi / 160 and rounded up. For example, 10 dp at 420 dpi is
     * 10 * 2.625 = 26.25, which becomes 27 px. Rounding up means any positive fraction adds a
     * whole pixel.
     */
    fun convertDpToPixel(dp: Float, context: Context): Int {
        return ceil((dp * (context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toDouble())
            .toInt()
    }

    fun convertDpToPixel(dp: Int, context: Context): Int {
        return convertDpToPixel(dp.toFloat(), context)
    }

    /**
     * Returns null when the resource cannot be inflated as a vector, so callers must handle a
     * missing drawable.
     */
    fun getVectorDrawableFromResource(context: Context, resource: Int): Drawable? {
        return VectorDrawableCompat.create(context.resources, resource, null)
    }


    /**
     * Sets disallow-intercept on every ViewGroup from this view upward, so ancestors such as
     * scrolling containers stop stealing the current gesture. The framework clears this flag at
     * the start of a new gesture, so the call must be repeated for each touch sequence.
     */
    fun preventParentTouchEventFocus(view: View, isRecyclerView: Boolean) {

        if (view.parent == null) return
        if (view is ViewGroup) {
            view.requestDisallowInterceptTouchEvent(true)
            if (view.parent is View) {
                preventParentTouchEventFocus(view.parent as View, isRecyclerView)
            }
        } else if (view.parent is View) {
            preventParentTouchEventFocus(view.parent as View, isRecyclerView)
        }
    }

    /**
     * Multiplies the existing alpha rather than replacing it; RGB is kept. For example, alpha 200
     * with opacity 0.5 gives 100, and a fully opaque color with 0.4 gives 102. An opacity of 1
     * leaves the color unchanged.
     */
    fun addOpacityOnColor(color: GBUIColor, opacity: Float): GBUIColor {
        val currentColor = color.toInt()
        val currentAlpha = Color.alpha(currentColor).toFloat()
        val alpha = (currentAlpha * opacity).roundToInt()
        return GBUIColor(Color.argb(alpha, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)))
    }

    /**
     * Reads only the first two gradient colors, so colors must hold at least two entries. The
     * enabled flag and the start and end points are copied unchanged.
     */
    private fun generateDarkerGradient(gradient: GBUIGradient): GBUIGradient {
        return GBUIGradient(
            gradient.isEnabled,
            intArrayOf(
                getDarkenColor(gradient.colors[0]),
                getDarkenColor(gradient.colors[1])
            ), gradient.startPointX, gradient.startPointY, gradient.endPointX, gradient.endPointY
        )
    }

    /**
     * Builds a state-list background. The normal state uses the background's gradient or its
     * opacity-adjusted color. The pressed and focused states use a darkened gradient or
     * pressedColor. Corner radius is chosen from the shape type.
     */
    fun createBackgroundWithPressedState(
        context: Context,
        background: GBUIBackgroundV2,
        shape: GBUIShape,
        @ColorInt pressedColor: Int
    ): StateListDrawable {

        val defaultBackground: Drawable
        val pressedBackground: Drawable
        // The darkened copy is made only for a non-null, valid gradient. Otherwise a default
        // GBUIGradient is used, and its isEnabled flag decides whether pressedColor is painted
        // instead.
        val pressedGradient: GBUIGradient = if (background.gradient != null && background.gradient!!.isValid) generateDarkerGradient(background.gradient!!) else GBUIGradient()
        // Opacity is applied only to the normal-state color; pressedColor is used exactly as
        // given.
        val backgroundColor: GBUIColor = addOpacityOnColor(background.color, background.opacity)

        // The when covers all four shape types, which guarantees both vals are assigned before
        // use.
        when (shape.shapeType) {
            GBUIShape.ShapeType.SHARP -> {
                defaultBackground = generateRectangleGradientBackground(background.gradient ?: GBUIGradient(), backgroundColor.toInt(), radius = 0)
                pressedBackground = generateRectangleGradientBackground(pressedGradient, pressedColor, radius = 0)
            }
            // ROUNDED ignores customRadius and uses the squarerounded dimension through
            // generateRoundedGradientBackground. That function accepts a null gradient, so the
            // nullable value is passed directly.
            GBUIShape.ShapeType.ROUNDED -> {
                defaultBackground = generateRoundedGradientBackground(context, background.gradient, backgroundColor.toInt())
                pressedBackground = generateRoundedGradientBackground(context, pressedGradient, pressedColor)
            }
            GBUIShape.ShapeType.ROUND -> {
                defaultBackground = generateRectangleGradientBackground(background.gradient ?: GBUIGradient(), backgroundColor.toInt(), radius = context.resources.getDimension(R.dimen.gb_border_corner_radius_round).toInt())
                pressedBackground = generateRectangleGradientBackground(pressedGradient, pressedColor, radius = context.resources.getDimension(R.dimen.gb_border_corner_radius_round).toInt())
            }
            // customRadius is treated as dp and converted to pixels for both states.
            GBUIShape.ShapeType.CUSTOM -> {
                defaultBackground = generateRectangleGradientBackground(background.gradient ?: GBUIGradient(), backgroundColor.toInt(), radius = convertDpToPixel(shape.customRadius, context))
                pressedBackground = generateRectangleGradientBackground(pressedGradient, pressedColor, radius = convertDpToPixel(shape.customRadius, context))
            }
        }
        // StateListDrawable matches entries in insertion order, so the empty wildcard set must be
        // added last or it would shadow the pressed and focused entries.
        return StateListDrawable().apply {
            // Fades for 100 ms when leaving a state, for example on finger release.
            setExitFadeDuration(100)
            addState(intArrayOf(android.R.attr.state_pressed), pressedBackground)
            addState(intArrayOf(android.R.attr.state_focused), pressedBackground)
            addState(intArrayOf(), defaultBackground)
        }

    }


    /**
     * Solid rectangle with the radius in pixels; radius 0 gives sharp corners.
     */
    fun createRectangleBackground(color: Int, radius: Int): GradientDrawable {
        val unfocusedBackground = GradientDrawable()
        unfocusedBackground.shape = GradientDrawable.RECTANGLE
        unfocusedBackground.setColor(color)
        unfocusedBackground.cornerRadius = radius.toFloat()
        return unfocusedBackground
    }

    /**
     * The rounded flag alone decides the corners: true applies the squarerounded dimension, false
     * leaves them square.
     */
    fun createRoundedBackground(context: Context, color: Int, rounded: Boolean): GradientDrawable {
        val unfocusedBackground = GradientDrawable()
        unfocusedBackground.shape = GradientDrawable.RECTANGLE
        if (rounded) {
            unfocusedBackground.cornerRadius = context.resources.getDimension(R.dimen.gb_border_corner_radius_squarerounded)
        }
        unfocusedBackground.setColor(color)
        return unfocusedBackground
    }

    /**
     * The gradient's shader factory paints the drawable; with no factory, no shader is installed.
     * PaintDrawable.setCornerRadius replaces the RectShape with a rounded shape. A radius of 0 or
     * less therefore keeps the plain rectangle.
     */
    fun generateGradientBackground(gbSettingsGradient: GBUIGradient, radius: Int): Drawable {
        val paintDrawable = PaintDrawable()
        if (gbSettingsGradient.shaderFactory != null) {
            paintDrawable.setShaderFactory(gbSettingsGradient.shaderFactory!!)
        }
        paintDrawable.shape = RectShape()
        if (radius > 0) {
            paintDrawable.setCornerRadius(radius.toFloat())
        }
        return paintDrawable
    }

    /**
     * Same as generateGradientBackground, but always rounded with the squarerounded dimension
     * instead of a caller-supplied radius.
     */
    fun generateGradientRoundedBackground(gbSettingsGradient: GBUIGradient, context: Context): Drawable {
        val paintDrawable = PaintDrawable()
        if (gbSettingsGradient.shaderFactory != null) {
            paintDrawable.setShaderFactory(gbSettingsGradient.shaderFactory!!)
        }
        paintDrawable.shape = RectShape()
        paintDrawable.setCornerRadius(
            context.resources.getDimension(R.dimen.gb_border_corner_radius_squarerounded))
        return paintDrawable
    }

    /**
     * When the gradient is enabled, color is ignored; otherwise the gradient is ignored and color
     * fills the rectangle. Both branches use the same radius.
     */
    fun generateRectangleGradientBackground(gbSettingsGradient: GBUIGradient, color: Int, radius: Int): Drawable {
        return if (gbSettingsGradient.isEnabled) {
            generateGradientBackground(gbSettingsGradient, radius)
        } else {
            createRectangleBackground(color, radius)
        }
    }

    /**
     * A null or disabled gradient falls back to a solid color with the squarerounded radius, so
     * both branches share the same corners.
     */
    fun generateRoundedGradientBackground(context: Context, gbSettingsGradient: GBUIGradient?, color: Int): Drawable {
        return if (gbSettingsGradient != null && gbSettingsGradient.isEnabled) {
            generateGradientRoundedBackground(gbSettingsGradient, context)
        } else {
            createRoundedBackground(context, color, true)
        }
    }


    /**
     * Tries three sources in order. First, the second layer (index 1) of a TransitionDrawable when
     * it is a bitmap, which is the image the transition ends on. Second, a BitmapDrawable's own
     * bitmap, which is returned without drawing. Third, any other drawable rendered into a new
     * ARGB_8888 bitmap at its intrinsic size. Drawables without a positive intrinsic size, and
     * null, yield null.
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        var bitmap: Bitmap? = null
        if (drawable is TransitionDrawable && drawable.getDrawable(1) is BitmapDrawable) {
            bitmap = (drawable.getDrawable(1) as BitmapDrawable).bitmap
        } else if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        } else if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // This overwrites the drawable's bounds, and they are not restored, so a drawable
            // shown elsewhere may need its bounds reset.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }

        return bitmap
    }

    /**
     * mutate gives the drawable its own state, so the tint does not spread to other drawables
     * loaded from the same resource. The returned object may be the same instance that was passed
     * in.
     */
    fun createColoredDrawable(drawable: Drawable, color: Int): Drawable {
        val coloredDrawable: Drawable = drawable.mutate()
        DrawableCompat.setTint(coloredDrawable, color)
        return coloredDrawable
    }


    /**
     * Measures text by laying out a throwaway GBUITextView, with width capped at the screen width
     * (AT_MOST) and height unconstrained. With the default -1 the text may wrap within the screen
     * width. A positive value forces one ellipsized line no wider than that many pixels.
     */
    fun getTextDimensions(context: Context, text: String, font: GBUIFont, paddingHorizontalMax: Int = -1): GBUIDimension {

        val textView: GBUITextView = GBUITextView(context)
        textView.setFont(font)
        textView.text = text
        textView.includeFontPadding = false
        if (paddingHorizontalMax > 0) {
            textView.isSingleLine = true
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.maxWidth = paddingHorizontalMax
        }

        textView.measure(
            View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        return GBUIDimension(textView.measuredWidth, textView.measuredHeight)
    }

    /**
     * Builds an unattached text view with WRAP_CONTENT layout params. Each null limit leaves the
     * view's default in place. Ellipsizing at the end is applied only when singleEllipsize is true
     * and maxLines is also given.
     */
    fun generateTextView(context: Context, font: GBUIFont, maxWidth: Int? = null, minLines: Int? = null, maxLines: Int? = null, singleEllipsize: Boolean? = null): GBUITextView {
        val textview = GBUITextView(context)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textview.setFont(font)
        textview.includeFontPadding = false
        if (maxWidth != null) {
            textview.maxWidth = maxWidth
        }
        if (minLines != null) {
            textview.minLines = minLines
        }
        if (maxLines != null) {
            textview.maxLines = maxLines
        }

        if (singleEllipsize == true && maxLines != null) {
            textview.ellipsize = TextUtils.TruncateAt.END
        }
        textview.layoutParams = layoutParams
        return textview
    }

    /**
     * Uses the same measure specs as getTextDimensions, so both report sizes under identical
     * constraints. Measuring overwrites the view's previous measured size.
     */
    fun getTextViewDimension(textView: GBUITextView): GBUIDimension {

        textView.measure(
            View.MeasureSpec.makeMeasureSpec(textView.context.resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        return GBUIDimension(textView.measuredWidth, textView.measuredHeight)
    }


    /**
     * Non-Activity contexts are always reported valid. An Activity is invalid once it is finishing
     * or destroyed.
     */
    fun isContextValid(context: Context): Boolean {
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return false
            }
        }
        return true
    }

    /**
     * Returns 0 if the display lookup throws. getSize reports the app's usable area, which can be
     * smaller than the physical display.
     */
    fun getScreenWidth(context: Context): Int {
        var screenWidth = 0
        try {
            screenWidth = getScreenDimensions(context).x
        } catch (e: Exception) {
        }
        return screenWidth
    }

    /**
     * Takes the larger of the usable height and the real height minus the nav bar height. For
     * example, with real 2400 and nav bar 126 the candidate is 2274; a usable height of 2200
     * yields 2274, while a usable height of 2300 yields 2300. If the lookup throws, the candidate
     * goes negative and the usable height, or 0, is returned.
     */
    fun getRealScreenHeight(context: Context): Int {
        var screenHeight = 0
        var realScreenHeight = 0
        try {
            screenHeight = getScreenDimensions(context).y
            realScreenHeight = getRealScreenDimensions(context).y
        } catch (e: Exception) {
            GBUILog.d("Error Utils", e.message, e)
        }

        val tmpRealScreenHeight = realScreenHeight - getAndroidNavBarHeight(context)
        if (tmpRealScreenHeight > screenHeight) {
            realScreenHeight = tmpRealScreenHeight
        } else {
            realScreenHeight = screenHeight
        }
        return realScreenHeight
    }

    /**
     * getSize excludes system decorations, while getRealScreenDimensions uses getRealSize for the
     * full display. Both return a new Point.
     */
    fun getScreenDimensions(c: Context): Point {
        val wm = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        display.getSize(point)
        return point
    }

    fun getRealScreenDimensions(c: Context): Point {
        val wm = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        return point
    }

    /**
     * Looks up the platform dimension by name and returns 0 when it is absent. The value comes
     * from resources, whether or not a navigation bar is currently shown.
     */
    fun getAndroidNavBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * When the platform dimension is missing, falls back to the kit's own statusbar_height
     * dimension rather than 0.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else context.resources.getDimensionPixelOffset(R.dimen.statusbar_height)
    }

    /**
     * Does nothing when no view in the activity has focus, because the window token is taken from
     * the focused view.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * Scales HSV value (brightness) by 0.7 and keeps hue and saturation; for example, value 1.0
     * becomes 0.7. HSVToColor returns a fully opaque color, so a translucent input loses its
     * alpha. Only exactly 0 is returned as transparent.
     */
    fun getDarkenColor(color: Int): Int {
        if (color == 0) return Color.TRANSPARENT
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.7f
        return Color.HSVToColor(hsv)
    }

    /**
     * A simpler overload with solid colors only and a fixed 3 dp radius when rounded. It has no
     * focused state, so only pressing changes the look.
     */
    fun createBackgroundWithPressedState(
        @ColorInt pressedColor: Int, @ColorInt unPressedColor: Int, rounded: Boolean, context: Context
    ): StateListDrawable {

        val pressedBackground = GradientDrawable()
        pressedBackground.shape = GradientDrawable.RECTANGLE
        if (rounded) {
            pressedBackground.cornerRadius = convertDpToPixel(3f, context).toFloat()
        }
        pressedBackground.setColor(pressedColor)

        val unfocusedBackground = GradientDrawable()
        unfocusedBackground.shape = GradientDrawable.RECTANGLE
        if (rounded) {
            unfocusedBackground.cornerRadius = convertDpToPixel(3f, context).toFloat()
        }
        unfocusedBackground.setColor(unPressedColor)

        return StateListDrawable().apply {
            setExitFadeDuration(100)
            addState(
                intArrayOf(
                    android.R.attr.state_pressed
                ), pressedBackground
            )
            addState(intArrayOf(), unfocusedBackground)
        }
    }


    /**
     * Gives ROUNDED 4 dp, ROUND the round dimension, CUSTOM customRadius in dp, and SHARP or a
     * null shape 0. All results are in pixels.
     */
    fun getRadiusForShape(context: Context, gbShape: GBUIShape?): Float{
        when(gbShape?.shapeType) {
            GBUIShape.ShapeType.ROUNDED ->{
                return convertDpToPixel(4,context).toFloat()
            }
            GBUIShape.ShapeType.ROUND ->{
                return context.resources.getDimension(R.dimen.gb_border_corner_radius_round)
            }
            GBUIShape.ShapeType.CUSTOM ->{
                return convertDpToPixel(gbShape.customRadius.toFloat(),context).toFloat()
            }
            else -> {}
        }
        return 0f
    }

    /**
     * Subtracts half the border width from the outer radius so an inner edge follows the border's
     * middle. The pixel border is an Int, so /2 truncates: radius 12 with a 1 dp border at 420 dpi
     * (3 px) gives 12 - 1 = 11. The result can go negative for thick borders.
     */
    fun getInnerRadiusForShape(context: Context, gbShape: GBUIShape?, defaultBorderWidth: Float): Float {
        var gbRadius = getRadiusForShape(context, gbShape)
        when(gbShape?.shapeType) {
            GBUIShape.ShapeType.ROUNDED, GBUIShape.ShapeType.ROUND, GBUIShape.ShapeType.CUSTOM ->{
                return gbRadius - convertDpToPixel(defaultBorderWidth,context) / 2
            }
            else -> {}
        }
        return 0f
    }


    /**
     * The provider captures context and shape, and recomputes the outline on every getOutline
     * call, so it follows the view's current size. Corner flags are given in left-to-right terms.
     */
    fun createShapeOutlineProvider(context: Context, shape: GBUIShape, hasTopLeftRoundedCorner: Boolean = true, hasTopRightRoundedCorner: Boolean = true, hasBottomRightRoundedCorner: Boolean = true, hasBottomLeftRoundedCorner: Boolean = true): ViewOutlineProvider {

        return object : ViewOutlineProvider() {
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            override fun getOutline(view: View, outline: Outline) {
                // && binds tighter than ||. A plain rectangle is used for SHARP, for CUSTOM with
                // radius 0, or below Lollipop.
                if (shape.shapeType == GBUIShape.ShapeType.SHARP || shape.shapeType == GBUIShape.ShapeType.CUSTOM && shape.customRadius == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    outline.setRect(0, 0, view.width, view.height)
                    outline.alpha = 1f
                } else {
                    val radius: Float = getRadiusForShape(context, shape)
                    // A null contentDescription becomes an empty label, so it contains neither
                    // marker and mirroring is allowed.
                    val label: String = shape.contentDescription ?: ""
                    val isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
                    var leftTopCornerRadius = if (hasTopLeftRoundedCorner) {
                        radius
                    } else {
                        0f
                    }
                    var leftBottomCornerRadius = if (hasBottomLeftRoundedCorner) {
                        radius
                    } else {
                        0f
                    }
                    var rightTopCornerRadius = if (hasTopRightRoundedCorner) {
                        radius
                    } else {
                        0f
                    }
                    var rightBottomCornerRadius = if (hasBottomRightRoundedCorner) {
                        radius
                    } else {
                        0f
                    }
                    
                    // Mirror the corners for right-to-left layouts unless the shape forces a side
                    if (isRTL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !label.contains("roundRight") && !label.contains("roundLeft")) {
                        // Swaps the left and right radii. For example, with only
                        // hasTopLeftRoundedCorner set, an RTL layout rounds the top-right corner
                        // instead.
                        val temporaryLeftTopCornerRadius: Float = leftTopCornerRadius
                        val temporaryLeftBottomCornerRadius: Float = leftBottomCornerRadius
                        leftTopCornerRadius = rightTopCornerRadius
                        leftBottomCornerRadius = rightBottomCornerRadius
                        rightTopCornerRadius = temporaryLeftTopCornerRadius
                        rightBottomCornerRadius = temporaryLeftBottomCornerRadius
                    }
                    
                    val path: Path = Path()
                    
                     // The radii array holds x,y pairs in clockwise order: top-left, top-right,
                     // bottom-right, bottom-left.
                     path.addRoundRect(
                        0f,
                         0f,
                         view.width.toFloat(),
                         view.height.toFloat(),
                        floatArrayOf(
                            leftTopCornerRadius, leftTopCornerRadius,
                            rightTopCornerRadius, rightTopCornerRadius,
                            rightBottomCornerRadius, rightBottomCornerRadius,
                            leftBottomCornerRadius, leftBottomCornerRadius
                        ),
                        Path.Direction.CW
                    )
                    // A rounded rectangle is convex, which setConvexPath requires. The outline is
                    // fully opaque so shadows are drawn at full strength.
                    outline.setConvexPath(path)
                    outline.alpha = 1f
                }
            }
        }
    }


}
