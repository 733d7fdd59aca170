/*
 * Shows a band of subsection filter cells for one section. Tapping a cell collapses the band to a
 * single selected cell with a clear button, and clearing expands the band again. initUI must run
 * once after construction, because it reads every Settings value through the section id and builds
 * the cells. A cell tap and the clear button both follow the same sequence: first setItemSelected
 * sets the container visibility, then a 200 ms animation plays, and then the subsection listener
 * is notified after the same 200 ms delay. The two containers swap visibility at the start and end
 * of each animation.
 */
package com.obvizo.v2.core.common.views.categories.filters

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.R
import com.obvizo.v2.core.common.activities.RootActivity
import com.obvizo.v2.core.common.utils.ui.getDp
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.data.Settings

class CategoryFilters : FrameLayout {

    constructor(context: Context) : super(context) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews()
    }

    /**
     * Set only by initUI. setItemSelected and configureSelectedContainer read it, so calling
     * either before initUI throws UninitializedPropertyAccessException.
     */
    private lateinit var mSectionId: String
    private lateinit var mCategoryContainer: LinearLayout
    private lateinit var mSelectedCategoryContainer: ConstraintLayout
    private lateinit var mClearButton: GBImageView
    private lateinit var mSelectedFilterCell: CategoryFiltersCell
    private lateinit var mClearButtonContainer: GBBackgroundViewV2
    private lateinit var mCategoryScrollView: HorizontalScrollView

    /**
     * Inflates the layout directly into this FrameLayout and caches its children. Clipping is
     * turned off so children can draw beyond their bounds while they animate.
     */
    private fun setupViews() {
        LayoutInflater.from(context).inflate(R.layout.category_filters, this, true)
        this.clipToPadding = false
        this.clipChildren = false
        mCategoryContainer = findViewById(R.id.category_filters_container)
        mSelectedCategoryContainer = findViewById(R.id.selected_category_container)
        mClearButton = findViewById(R.id.clear_icon)
        mSelectedFilterCell = findViewById(R.id.selected_filter_cell)
        mClearButtonContainer = findViewById(R.id.clear_icon_background)
        mCategoryScrollView = findViewById(R.id.category_filter_scrollview)
    }

    /**
     * Not idempotent: the container is never cleared, so a second call appends a duplicate row of
     * cells.
     */
    fun initUI(sectionId: String, subsectionChangeListener: RootActivity.SubsectionChangeListener) {
        (parent as? ViewGroup)?.clipChildren = false
        mSectionId = sectionId
        setBackgroundColor(Settings.getGbsettingsSectionsCategoriesFiltersbandBackgroundColor(mSectionId))
        configureContainerPadding(mCategoryContainer)
        configureContainerPadding(mSelectedCategoryContainer)
        val itemCount = Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)

        val itemSpacing = resources.getDimensionPixelOffset(R.dimen.category_filters_cells_spacing)
        var subSectionTitle: String?
        for (i in 1 until itemCount) {
            subSectionTitle = Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, i)
            if (!subSectionTitle.isNullOrEmpty()) {
                val cell = CategoryFiltersCell(this.context)
                (cell.layoutParams as MarginLayoutParams).apply {
                    // Margins are chosen by subsection index, not by the cell's position among
                    // added cells. If index 1 has no title, the first visible cell still gets
                    // start spacing.
                    marginStart = if (i == 1) 0 else itemSpacing
                    marginEnd = if (i == itemCount - 1) 0 else itemSpacing
                }
                cell.initUI(mSectionId)
                cell.mCategoryTitleView.text = subSectionTitle
                cell.setOnClickListener {
                    setItemSelected(i)
                    startSelectAnimation(it)
                    // The 200 ms delay matches the animation durations, so the listener fires
                    // after the collapse has finished.
                    cell.postDelayed({ subsectionChangeListener.notifyChangeSubsection(i) }, 200)
                }
                mCategoryContainer.addView(cell)
            }
        }
        configureSelectedContainer(subsectionChangeListener)
    }

    /**
     * Runs the reverse of startSelectAnimation. Over 200 ms the list cells fade from 0 to 1 while
     * the selected cell and the clear button fade from 1 to 0.
     */
    private fun startClearAnimation() {
        val alphaValueAnimation = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            addUpdateListener { animation ->
                mCategoryContainer.children.forEach {
                    (it as CategoryFiltersCell).setViewAlpha(animation.animatedValue as Float)
                }
            }
        }
        alphaValueAnimation.start()
        val selectAllAnimation = ValueAnimator.ofFloat(1F, 0F).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    mCategoryContainer.visibility = View.VISIBLE
                    mSelectedCategoryContainer.visibility = View.VISIBLE
                    // Both containers stay visible during the cross-fade. The list scrolls back to
                    // its first cell so it reappears from the start.
                    mCategoryScrollView.scrollTo(0, 0)
                }
                override fun onAnimationEnd(animation: Animator) {
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            addUpdateListener {
                mSelectedFilterCell.setViewAlpha(it.animatedValue as Float)
                mClearButton.alpha = it.animatedValue as Float
                mClearButtonContainer.setViewAlpha(it.animatedValue as Float)
            }
            // A second listener on the same animator: both listeners receive callbacks, and this
            // one hides the selected container once the fade has finished.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    mCategoryContainer.visibility = View.VISIBLE
                    mSelectedCategoryContainer.visibility = View.GONE
                }
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
        }

        selectAllAnimation.start()

    }

    /**
     * Slides the selected cell from the tapped cell's horizontal position to its own place, fades
     * in the clear button, and fades out the other list cells.
     */
    private fun startSelectAnimation(view: View) {
        val targetViewLocation = IntArray(2)
        view.getLocationOnScreen(targetViewLocation)

        // fromXDelta is the tapped view's screen x minus the selected cell's left. For example, a
        // screen x of 300 and a left of 16 start the cell 284 px to the right, and it slides to
        // offset 0 with no vertical movement.
        val translation = TranslateAnimation(
            Animation.ABSOLUTE,
            (targetViewLocation[0] - mSelectedFilterCell.left).toFloat(),
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f
        ).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
        }
        mSelectedFilterCell.startAnimation(translation)
        val alphaAnimation = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    mCategoryContainer.visibility = View.VISIBLE
                    mSelectedCategoryContainer.visibility = View.VISIBLE
                    // The selected cell is made visible before the slide begins, so the
                    // translation is drawn from its first frame.
                    mSelectedFilterCell.visibility = View.VISIBLE
                }
                override fun onAnimationEnd(animation: Animator) {
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            addUpdateListener {
                mClearButtonContainer.setViewAlpha(it.animatedValue as Float)
            }
            addListener(object : Animator.AnimatorListener {
                // The full list is hidden only after the fade completes, so it stays visible
                // behind the sliding cell until then.
                override fun onAnimationEnd(animation: Animator) {
                    mCategoryContainer.visibility = View.GONE
                    mSelectedCategoryContainer.visibility = View.VISIBLE
                }
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
        alphaAnimation.start()

        val translateDisappearAnimation = ValueAnimator.ofFloat(1F, 0F).apply {
            duration = 200
            addUpdateListener { animation ->
                mCategoryContainer.children.forEach {
                    it as CategoryFiltersCell
                    // The tapped cell is set to alpha 0 at once, so only the sliding selected cell
                    // appears to carry its title. The other cells fade from 1 to 0.
                    val alpha = if (view == it) 0F else animation.animatedValue as Float
                    it.setViewAlpha(alpha)
                }
            }
        }

        translateDisappearAnimation.start()
    }

    /**
     * Styles the clear button and its background from the section's filter band settings, wires up
     * its click handling, and initialises the selected cell with the title of subsection 0.
     */
    private fun configureSelectedContainer(listener: RootActivity.SubsectionChangeListener) {
        val textColor = Settings.getGbsettingsSectionsCategoriesFiltersbandCellTitlefont(mSectionId).color
        val shape = Settings.getGbsettingsSectionsCategoriesFiltersbandShape(mSectionId)
        val shadow = Settings.getGbsettingsSectionsCategoriesFiltersbandShadow(mSectionId)
        val bgColor = Settings.getGbsettingsSectionsCategoriesFiltersbandCellBackgroundColor(mSectionId)
        val borderColor = Settings.getGbsettingsSectionsCategoriesFiltersbandCellBordercolor(mSectionId)
        // When both the fill and the border colour are 0, the shadow is disabled, so a button with
        // neither gets no shadow.
        if (bgColor == 0 && borderColor == 0) shadow.isEnabled = false
        mClearButtonContainer.apply {
            this.bgColor = bgColor
            this.borderColor = borderColor
            setSettingsShape(shape)
            setSettingsShadow(shadow, shape)
        }
        findViewById<TextView>(R.id.clear_word).apply {
            setTextColor(textColor)
            // Taps on the text label are forwarded to the icon, so both run the same clear
            // handler.
            setOnClickListener { mClearButton.performClick() }
        }
        mClearButton.apply {
            setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon("close_big", textColor)))
            contentDescription = Languages.getAccessibilityCustomSearchClearButton()
            // Round the clear button background to half its height whenever the height changes
            addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val height = bottom - top
                // Runs only when the height actually changes, not on every layout pass. The shared
                // shape object is changed in place and reapplied to both shape and shadow, with
                // the radius taken from half the height in integer division (41 gives 20).
                if (oldBottom - oldTop != height) {
                    shape.type = GBUIShape.ShapeType.CUSTOM
                    shape.radius = getDp(height / 2)
                    mClearButtonContainer.apply {
                        setSettingsShape(shape)
                        setSettingsShadow(shadow, shape)
                    }
                }
            }
            setOnClickListener {
                // Selecting index 0 shows the full list. The listener is told about subsection 0
                // after the 200 ms fade.
                setItemSelected(0)
                startClearAnimation()
                postDelayed({ listener.notifyChangeSubsection(0) }, 200)
            }
        }
        mSelectedFilterCell.apply {
            initUI(mSectionId)
            // This is the starting title; setItemSelected replaces it with the chosen subsection's
            // title.
            mCategoryTitleView.text = Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, 0)
            isSelected = true
        }
    }

    /**
     * Applies the same horizontal and vertical padding to both containers. getFiltersHeight relies
     * on the same vertical padding dimension.
     */
    private fun configureContainerPadding(container: ViewGroup) {
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.category_filters_vertical_padding)
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.category_filters_horizontal_padding)
        container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    /**
     * Switches visibility without any animation, so it can be called on its own to reflect a
     * selection. Position 0 keeps the selected container's space with INVISIBLE. Any other
     * position hides the list and shows that subsection's title in the selected cell.
     */
    fun setItemSelected(position: Int) {
        if (position == 0) {
            mCategoryContainer.visibility = View.VISIBLE
            mSelectedCategoryContainer.visibility = View.INVISIBLE
        } else {
            mCategoryContainer.visibility = View.GONE
            mSelectedFilterCell.mCategoryTitleView.text = Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, position)
            mSelectedCategoryContainer.visibility = View.VISIBLE
        }

    }

    companion object {
        /**
         * Estimates the band height before layout by building a throwaway cell and applying the
         * section's title font. The result is the measured text height plus the vertical padding
         * on both sides; for example, a text height of 40 and a padding of 8 give 56.
         */
        fun getFiltersHeight(context: Context, sectionId: String): Int {
            val cell = CategoryFiltersCell(context)
            cell.mCategoryTitleView.setGBSettingsFont(Settings.getGbsettingsSectionsCategoriesFiltersbandCellTitlefont(sectionId))
            return cell.mCategoryTitleView.textViewDimension.h + (context.resources.getDimensionPixelOffset(R.dimen.category_filters_vertical_padding) * 2)
        }
    }
}
