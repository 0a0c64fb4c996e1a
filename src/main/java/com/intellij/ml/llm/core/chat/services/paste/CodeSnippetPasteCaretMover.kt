package com.intellij.ml.llm.core.chat.services.paste

import com.intellij.codeInsight.editorActions.DefaultTypingActionsExtension
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class CodeSnippetPasteCaretMover : DefaultTypingActionsExtension() {
  override fun isSuitableContext(project: Project, editor: Editor): Boolean = editor.isAIAssistInput

  override fun endPaste(project: Project, editor: Editor) {
    // -1 means no wrapped paste is pending.
    val ticksLen = editor.getUserData(TICKS_LEN_KEY) ?: -1
    if (ticksLen == -1) {
      return // do nothing as it wasn't my paste
    }
    val caret = editor.caretModel.primaryCaret
    // Moves past the closing ticks plus one line break character for a fenced block, e.g. 3 + 1;
    // single ticks have no line break. The key is reset so later pastes are unaffected.
    val lineBreakLen = if (ticksLen == 1) 0 else 1
    caret.moveToOffset(caret.offset + ticksLen + lineBreakLen)
    editor.putUserData(TICKS_LEN_KEY, -1)
  }
}
