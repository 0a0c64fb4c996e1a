@file:JvmName("ChatCodeSnippetsKt")

package com.intellij.ml.llm.core.chat.snippets

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project

/**
 * Settles the viewer of a code block once its code is complete: the caret goes back to the start
 * and the whole block is laid out again at its final size.
 */
fun finalizeEditorForChatCodeSnippet(project: Project, editor: Editor) {
  if (editor.isDisposed) return
  editor.caretModel.moveToOffset(0)
  editor.scrollingModel.scrollTo(LogicalPosition(0, 0), ScrollType.MAKE_VISIBLE)
  editor.contentComponent.revalidate()
  editor.component.revalidate()
}
