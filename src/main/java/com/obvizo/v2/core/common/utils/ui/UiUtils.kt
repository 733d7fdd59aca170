package com.obvizo.v2.core.common.utils.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.media.ExifInterface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsEffectImage
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import java.io.InputStream
import kotlin.math.max
import kotlin.math.roundToInt

object UiUtils {

    /** Size of a map pin, in dp */
    private const val PIN_SIZE = 28

    enum class ScreenSide { TOP, BOTTOM }

    /**
     * The side of the screen, around a vertical position, where a view of a given height fits
     */
    class ScreenSideSpace(val screenSide: ScreenSide)

    // -------------------------------------------------------------------------------------------------------------- //
    // SCREEN AND UNITS //
    // -------------------------------------------------------------------------------------------------------------- //

    fun getScreenDimensions(context: Context): Point = GBUiUtils.getScreenDimensions(context)

    fun getRealScreenDimensions(context: Context): Point = GBUiUtils.getRealScreenDimensions(context)

    fun getScreenWidth(context: Context): Int = GBUiUtils.getScreenWidth(context)

    fun getScreenHeight(context: Context): Int = getScreenDimensions(context).y

    fun getRealScreenHeight(context: Context?): Int = GBUiUtils.getRealScreenHeight(context ?: GBApplication.getAppContext())

    fun getStatusBarHeight(context: Context?): Int = GBUiUtils.getStatusBarHeight(context ?: GBApplication.getAppContext())

    fun getAndroidNavBarHeight(context: Context?): Int = GBUiUtils.getAndroidNavBarHeight(context ?: GBApplication.getAppContext())

    fun convertDpToPixel(dp: Float): Int = convertDpToPixel(dp, GBApplication.getAppContext())

    fun convertDpToPixel(dp: Float, context: Context): Int = GBUiUtils.convertDpToPixel(dp, context)

    fun convertPixelsToDp(px: Float): Float = px / GBApplication.getAppResources().displayMetrics.density

    fun convertPixelsToDp(px: Int): Float = convertPixelsToDp(px.toFloat())

    /**
     * Below the position when the screen has room there for the height, above otherwise
     */
    fun getScreenSideWithEnoughSpace(context: Context, y: Int, height: Int): ScreenSideSpace =
        ScreenSideSpace(if (y + height <= getRealScreenHeight(context)) ScreenSide.BOTTOM else ScreenSide.TOP)

    /**
     * The bounds of a view in its parent, moved by its translation
     */
    fun getViewBounds(view: View?): Rect {
        if (view == null) return Rect()
        val bounds = Rect(view.left, view.top, view.right, view.bottom)
        bounds.offset(view.translationX.roundToInt(), view.translationY.roundToInt())
        return bounds
    }

    /**
     * Empties a recycler view of what a previous use left: decorations, recycled cells and scroll
     */
    fun reinitRecyclerView(recyclerView: RecyclerView) {
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        recyclerView.recycledViewPool.clear()
        recyclerView.scrollToPosition(0)
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // COLORS //
    // -------------------------------------------------------------------------------------------------------------- //

    /**
     * The color with its alpha multiplied by the opacity (0..1)
     */
    @JvmStatic
    fun addOpacity(color: Int, opacity: Float): Int =
        Color.argb((Color.alpha(color) * opacity.coerceIn(0f, 1f)).roundToInt(), Color.red(color), Color.green(color), Color.blue(color))

    fun colorForCss(color: Int): String =
        "rgba(${Color.red(color)},${Color.green(color)},${Color.blue(color)},${Color.alpha(color) / 255f})"

    /**
     * The CSS border-style of a separator type ("solid", "dashed", "dotted"...), solid when it is none of them
     */
    fun borderTypeForCss(separatorType: String?): String =
        if (separatorType in listOf("solid", "dashed", "dotted", "double", "none")) separatorType!! else "solid"

    // -------------------------------------------------------------------------------------------------------------- //
    // DRAWABLES //
    // -------------------------------------------------------------------------------------------------------------- //

    /**
     * A rectangle of the color, its corners rounded by the radius (dp), with a 1dp border when a border color is given
     */
    fun createRectangleBackground(color: Int, radius: Int, borderColor: Int = 0): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        drawable.cornerRadius = convertDpToPixel(radius.toFloat()).toFloat()
        if (borderColor != 0) {
            drawable.setStroke(convertDpToPixel(1f), borderColor)
        }
        return drawable
    }

    fun createOvalBackground(color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(color)
        return drawable
    }

    fun createColoredDrawable(drawable: Drawable?, color: Int): Drawable? {
        val coloredDrawable = drawable?.mutate() ?: return null
        DrawableCompat.setTint(coloredDrawable, color)
        return coloredDrawable
    }

    fun generateGradientBackground(gradient: GBSettingsGradient): Drawable = gradient.generateDrawable()

    /**
     * The gradient when it is enabled, else the color, in a rectangle with corners rounded by the radius (dp)
     */
    fun generateRectangleGradientBackground(gradient: GBSettingsGradient?, color: Int, radius: Int): Drawable =
        if (gradient?.isEnabled == true) {
            GBUiUtils.generateGradientBackground(GBUISettingsHelper.buildGBUIGradient(gradient), convertDpToPixel(radius.toFloat()))
        } else {
            createRectangleBackground(color, radius)
        }

    fun getGradientOrColorDrawable(gradient: GBSettingsGradient?, color: Int): Drawable =
        if (gradient?.isEnabled == true) gradient.generateDrawable() else ColorDrawable(color)

    /**
     * The background of a button from its settings: its color or gradient, its border and its shape
     */
    fun createStyledBackground(context: Context, button: GBSettingsButton): Drawable {
        val radius = GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(button.shape))
        val background = button.background
        val fill: Drawable = if (background.gradient.isEnabled) {
            GBUiUtils.generateGradientBackground(GBUISettingsHelper.buildGBUIGradient(background.gradient), radius.roundToInt())
        } else {
            GradientDrawable().apply {
                setColor(background.color)
                cornerRadius = radius
            }
        }
        if (button.border.color == 0 || button.border.size <= 0) return fill
        val border = GradientDrawable().apply {
            cornerRadius = radius
            setStroke(convertDpToPixel(button.border.size.toFloat(), context), button.border.color)
        }
        return LayerDrawable(arrayOf(fill, border))
    }

    /**
     * Covers the view with the effect of the image (its gradient or its color), rounded by the radius (px); the view
     * shows nothing when the effect is disabled
     */
    fun buildEffectImageOverlay(effectImage: GBSettingsEffectImage?, view: View, radius: Int) {
        if (effectImage == null || !effectImage.isEnabled) {
            view.background = null
            return
        }
        view.background = if (effectImage.gradient.isEnabled) {
            GBUiUtils.generateGradientBackground(GBUISettingsHelper.buildGBUIGradient(effectImage.gradient), radius)
        } else {
            GradientDrawable().apply {
                setColor(effectImage.color)
                cornerRadius = radius.toFloat()
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // BITMAPS //
    // -------------------------------------------------------------------------------------------------------------- //

    fun generateColorBitmap(color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        return bitmap
    }

    /**
     * The app's icon of that name (a drawable of the app)
     */
    fun generateSettingsIconBitmap(iconName: String): Bitmap {
        val context = GBApplication.getAppContext()
        val id = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        return ContextCompat.getDrawable(context, id)!!.toBitmap()
    }

    fun generateSettingsColoredIconBitmap(iconName: String, color: Int): Bitmap =
        createColoredBitmap(generateSettingsIconBitmap(iconName), color)

    /**
     * The image of the settings, colored when a color is given
     */
    fun generateSettingsImageBitmap(image: GBSettingsImage?, color: Int): Bitmap? {
        val bitmap = DataManager.instance().getSettingsBitmap(image?.imageUrl) ?: return null
        return if (color != 0) createColoredBitmap(bitmap, color) else bitmap
    }

    /**
     * The bitmap painted with the color where it is not transparent
     */
    fun createColoredBitmap(bitmap: Bitmap, color: Int): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        Canvas(result).drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    fun createScaledPin(bitmap: Bitmap): Bitmap {
        val size = PIN_SIZE.getPx()
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }

    /**
     * The bitmap scaled to fill the size, cut around its center
     */
    fun scaleBitmapCenterCrop(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val scale = max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val result = Bitmap.createBitmap(width, height, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        Canvas(result).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    /**
     * The picture of that file turned upright, as its EXIF orientation tells
     */
    fun imageFileRotationFix(path: String?, bitmap: Bitmap?): Bitmap? {
        if (path == null || bitmap == null) return bitmap
        return rotate(bitmap, ExifInterface(path))
    }

    /**
     * The picture of that content turned upright, as its EXIF orientation tells
     */
    fun imageFileRotationFix(uri: Uri, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        val input: InputStream = GBApplication.getAppContext().contentResolver.openInputStream(uri) ?: return bitmap
        return input.use { rotate(bitmap, ExifInterface(it)) }
    }

    private fun rotate(bitmap: Bitmap, exif: ExifInterface): Bitmap {
        val degrees = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // TEXTS //
    // -------------------------------------------------------------------------------------------------------------- //

    /**
     * The author's name then the bottom infos, each in its own font
     */
    fun formatAuthorAndInfosBottom2Font(author: String?, infosBottom2: String?, authorFont: GBSettingsFont?, textFont: GBSettingsFont?): CharSequence {
        val authorText = author ?: ""
        val builder = SpannableStringBuilder(authorText + (infosBottom2 ?: ""))
        applyFont(builder, authorFont, 0, authorText.length)
        applyFont(builder, textFont, authorText.length, builder.length)
        return builder
    }

    private fun applyFont(builder: SpannableStringBuilder, font: GBSettingsFont?, start: Int, end: Int) {
        if (font == null || start >= end) return
        builder.setSpan(AbsoluteSizeSpan(font.size, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(CustomTypefaceSpan(DataManager.instance().getTypeface(font.urlFont)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(font.color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
