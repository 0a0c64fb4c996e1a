package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Font

/**
 * One source of the map in the inspector's list: its index among the map's sources, its file (null when none was found), how the
 * list shows it, and its editor once opened.
 */
class EditorListItem(val sourceIndex: Int, val file: VirtualFile?, val font: Font, val title: String) {
  var editor: EditorEx? = null

  override fun toString(): String = title
}
