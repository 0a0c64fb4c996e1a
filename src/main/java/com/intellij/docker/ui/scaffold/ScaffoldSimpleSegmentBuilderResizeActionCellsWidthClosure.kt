/*
 * Function object that reports whether a given cell is currently visible, usable as a filter over
 * cells.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.isVisible
import com.intellij.ui.dsl.builder.Cell

internal object ScaffoldSimpleSegmentBuilderResizeActionCellsWidthClosure : (Cell<*>) -> Boolean {
  override fun invoke(cell: Cell<*>) = cell.isVisible
}
