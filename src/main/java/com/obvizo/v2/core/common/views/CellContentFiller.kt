/*
 * Base for filling a view from data and a parameter.
 */
package com.obvizo.v2.core.common.views

import android.view.View

import java.lang.ref.WeakReference

abstract class CellContentFiller<C : View, D : Any, P : Any>(cell: C) {

    private val weakRefCell = WeakReference(cell)

    /**
     * Null once the view has been garbage collected.
     */
    protected val mCell: C?
        get() = weakRefCell.get()

    abstract fun fillCellWithInfo(data: D, param: P, configureViews: Boolean = false): C?
}
