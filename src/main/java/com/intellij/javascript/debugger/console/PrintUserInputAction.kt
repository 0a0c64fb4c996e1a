/*
 * Builder action that echoes user-entered text as an evaluation-input message, syntax-coloured
 * when the highlighter allows.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter
import com.intellij.openapi.editor.highlighter.EditorHighlighter

internal class PrintUserInputAction(
  private val highlighter: EditorHighlighter,
  private val text: String,
) : (ConsoleMessageBuilder) -> Unit {
  override fun invoke(submitMessage: ConsoleMessageBuilder) {
    submitMessage.startMessage(ConsoleViewContentType.USER_INPUT, MessageType.EVAL_IN)
    // Only a lexer-based highlighter exposes a syntax highlighter, so the text is tokenized and
    // each token appended through the builder's append.
    if (highlighter is LexerEditorHighlighter) {
      ConsoleViewUtil.printWithHighlighting(
        submitMessage::append,
        this.text,
        highlighter.getSyntaxHighlighter(),
        null,
      )
    }
    else {
      // Any other highlighter falls back to plain user-input colouring for the whole text.
      submitMessage.append(this.text, ConsoleViewContentType.USER_INPUT)
    }
  }
}
