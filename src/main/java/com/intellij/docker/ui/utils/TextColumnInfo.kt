/*
 * Adapts a pair of string lambdas into a plain text table column that is edited through a text
 * field. Without a setter, every cell is read-only and setValue ignores writes.
 */
package com.intellij.docker.ui.utils

import com.intellij.util.ui.ColumnInfo
import javax.swing.DefaultCellEditor
import javax.swing.JTextField
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

internal class TextColumnInfo<ITEM>(
  title: String,
  private val comparator: Comparator<ITEM>?,
  private val getter: (ITEM) -> String,
  private val setter: ((ITEM, String) -> Unit)?,
  private val tooltip: String?
) : ColumnInfo<ITEM, String>(title) {

  override fun getRenderer(item: ITEM?): TableCellRenderer = DefaultTableCellRenderer()
  /**
   * A new text-field editor is built on each call rather than being shared across items.
   */
  override fun getEditor(item: ITEM?): TableCellEditor = DefaultCellEditor(JTextField())
  override fun getComparator(): Comparator<ITEM>? = comparator
  override fun valueOf(item: ITEM): String = getter(item)
  override fun isCellEditable(item: ITEM?) = setter != null
  override fun getTooltipText(): String? = tooltip

  override fun setValue(item: ITEM, value: String) {
    if (setter != null) {
      setter.invoke(item, value)
    }
  }
}
