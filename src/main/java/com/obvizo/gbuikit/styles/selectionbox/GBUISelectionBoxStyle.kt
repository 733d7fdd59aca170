package com.obvizo.gbuikit.styles.selectionbox

import com.obvizo.gbuikit.styles.GBUIShape

/**
 * Style of the boxes of a selection field (checkboxes)
 */
class GBUISelectionBoxStyle(val shape: GBUIShape?)
