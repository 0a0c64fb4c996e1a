/*
 * Function object returning whether a cell is visible, usable to filter cells.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.isVisible
import com.intellij.ui.dsl.builder.Cell

internal object ScaffoldSimpleSegmentBuilderResizeLeftWidthClosure : (Cell<*>) -> Boolean {
  override fun invoke(cell: Cell<*>) = cell.isVisible
}
