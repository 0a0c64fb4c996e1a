// Stand-in for the host platform's UI DSL listCellRenderer: a list cell built from the icon and text the block sets for each item.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import javax.swing.DefaultListCellRenderer
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

fun <T> listCellRenderer(init: LcrRow<T>.(T) -> Unit): ListCellRenderer<T> = object : ListCellRenderer<T> {
  private val delegate = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, isSelected: Boolean, cellHasFocus: Boolean): JLabel {
    val row = LcrRow(value).apply { init(value) }
    val label = delegate.getListCellRendererComponent(list, row.text, index, isSelected, cellHasFocus) as JLabel
    label.icon = row.icon
    return label
  }
}
