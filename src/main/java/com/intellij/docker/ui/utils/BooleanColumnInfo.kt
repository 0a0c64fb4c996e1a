/*
 * Adapts a pair of lambdas into a table column of check boxes. valueOf reads through the getter,
 * and a null setter makes every cell read-only, so setValue then does nothing.
 */
package com.intellij.docker.ui.utils

import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.util.ui.ColumnInfo
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

internal class BooleanColumnInfo<ITEM>(
  title: String,
  private val comparator: Comparator<ITEM>?,
  private val getter: (ITEM) -> Boolean,
  private val setter: ((ITEM, Boolean) -> Unit)?,
  private val tooltip: String?,
) : ColumnInfo<ITEM, Boolean>(title) {

  override fun getRenderer(item: ITEM?): TableCellRenderer = BooleanTableCellRenderer()
  override fun getEditor(item: ITEM?): TableCellEditor = BooleanTableCellEditor()
  override fun getComparator(): Comparator<ITEM>? = comparator
  override fun valueOf(item: ITEM): Boolean = getter(item)
  /**
   * Whether a cell can be edited depends only on whether a setter was supplied, never on the item
   * itself.
   */
  override fun isCellEditable(item: ITEM?) = setter != null
  override fun getTooltipText(): String? = tooltip

  override fun setValue(item: ITEM, value: Boolean) {
    if (setter != null) {
      setter.invoke(item, value)
    }
  }
}
