package com.obvizo.v2.core.common.views.buttons

import android.content.Context

import androidx.appcompat.widget.AppCompatButton

/**
 * The app's plain text button
 */
class GBButton(context: Context) : AppCompatButton(context)
