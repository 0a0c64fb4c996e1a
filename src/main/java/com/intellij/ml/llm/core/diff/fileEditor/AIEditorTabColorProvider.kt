/*
 * Gives editor tabs of AI diff files the theme's diff tab color. For any other file it returns
 * null, so this provider leaves those tabs uncolored.
 */
package com.intellij.ml.llm.core.diff.fileEditor

import com.intellij.ml.llm.core.chat.ui.editor.AIEditorTheme
import com.intellij.ml.llm.core.diff.AIDiffUtil
import com.intellij.openapi.fileEditor.impl.EditorTabColorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Color

class AIEditorTabColorProvider : EditorTabColorProvider {
  override fun getEditorTabColor(project: Project, file: VirtualFile): Color? {
    val diffEditorTabColor = AIEditorTheme.diffEditorTabColor

    return if (AIDiffUtil.isAIDiffFile(file)) {
      diffEditorTabColor
    } else {
      null
    }
  }
}
