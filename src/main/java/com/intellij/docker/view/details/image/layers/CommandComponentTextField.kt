/*
 * Read-only, multi-line editor field that shows a command in the given language. createEditor
 * removes the scroll pane border and turns on soft wraps, so long commands wrap instead of
 * scrolling sideways.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.lang.Language
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.ui.LanguageTextField

internal class CommandComponentTextField(project: Project, command: String, language: Language?) : LanguageTextField(language, project, command, false) {
  init {
    isViewer = true
  }

  override fun createEditor(): EditorEx {
    val editor = super.createEditor()
    editor.scrollPane.withoutBorder()
    editor.settings.isUseSoftWraps = true
    return editor
  }
}
