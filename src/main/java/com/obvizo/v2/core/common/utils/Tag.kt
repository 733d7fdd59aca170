package com.obvizo.v2.core.common.utils

/**
 * The log tag of an object: its class's simple name
 */
fun getTAG(any: Any): String = any.javaClass.simpleName
