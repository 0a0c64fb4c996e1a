// Stand-in for the host platform's list cell renderer builders (textListCellRenderer).
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Renders each item as the text [textExtractor] gives for it; null gives an empty cell. */
fun <T> textListCellRenderer(textExtractor: (T) -> String?): ListCellRenderer<in T?> = object : ListCellRenderer<T?> {
  private val delegate = DefaultListCellRenderer()

  @Suppress("UNCHECKED_CAST")
  override fun getListCellRendererComponent(list: JList<out T?>, value: T?, index: Int, isSelected: Boolean, cellHasFocus: Boolean) =
    delegate.getListCellRendererComponent(list as JList<*>, value?.let { textExtractor(it) } ?: "", index, isSelected, cellHasFocus)
}
