package com.obvizo.v2.core.common.views.grenadine.data

/**
 * The same margin (in pixels) on each side of a Grenadine cell
 */
class GrenadineMargins(val margin: Int)
