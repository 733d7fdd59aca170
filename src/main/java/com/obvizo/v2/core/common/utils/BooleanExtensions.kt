package com.obvizo.v2.core.common.utils

/**
 * 1 for true, 0 for false (to count the conditions that hold)
 */
fun Boolean.toInt(): Int = if (this) 1 else 0
