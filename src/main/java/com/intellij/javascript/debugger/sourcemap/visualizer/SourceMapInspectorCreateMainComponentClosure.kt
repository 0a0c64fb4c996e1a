/*
 * Draws one editor list item onto a label as its icon, text and font; a null item leaves the label
 * unchanged.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.ui.components.JBLabel

internal object SourceMapInspectorCreateMainComponentClosure : Function3<JBLabel, EditorListItem?, Int, Unit> {
  override fun invoke(label: JBLabel, value: EditorListItem?, i: Int) {
    if (value != null) {
      // Uses the unknown-type icon when there is no file or its type has no icon.
      val icon = (if (value.file == null) null else value.file.fileType.icon) ?: UnknownFileType.INSTANCE.icon
      label.icon = icon
      label.text = value.name
      label.font = value.font
    }
  }
}
