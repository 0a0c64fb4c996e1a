/*
 * Speed search for the editor item combo box that matches each item by its file name, or by its
 * item name when it has no file.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ComboboxSpeedSearch

internal class SourceMapInspectorCreateMainComponentSearchClosure(comboBox: ComboBox<EditorListItem>) : ComboboxSpeedSearch(comboBox, null) {
  protected override fun getElementText(element: Any): String {
    val item = element as EditorListItem
    return if (item.file == null) item.name else item.file!!.name
  }
}
