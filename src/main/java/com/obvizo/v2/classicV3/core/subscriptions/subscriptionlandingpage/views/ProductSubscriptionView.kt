package com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvizo.v2.classicV3.R

/**
 * A subscription product's cell on the landing page: its title, description and buy button in a container
 */
class ProductSubscriptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    lateinit var mViewContainer: ViewGroup
    lateinit var mTitle: TextView
    lateinit var mDescription: TextView
    lateinit var mButton: Button

    /** Builds the cell of the product (its tag), as wide as its content in a horizontal display, else full width */
    fun initUI(productId: String, isHorizontalDisplay: Boolean) {
        inflate(context, R.layout.product_subscription_view, this)
        tag = productId
        mViewContainer = findViewById(R.id.product_subscription_container)
        mTitle = findViewById(R.id.product_subscription_title)
        mDescription = findViewById(R.id.product_subscription_description)
        mButton = findViewById(R.id.product_subscription_button)
        mViewContainer.layoutParams.width = if (isHorizontalDisplay) LayoutParams.WRAP_CONTENT else LayoutParams.MATCH_PARENT
    }
}
