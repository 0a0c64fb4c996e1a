package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.InsertionContext

/**
 * Text the keyword insert handlers add after the inserted keyword.
 */
object JSKeywordInsertHandlerBase {
  /**
   * Inserts the string at the end of the keyword and moves the caret after it.
   */
  fun insertString(context: InsertionContext, s: String) {
    val offset = context.tailOffset
    context.document.insertString(offset, s)
    context.editor.caretModel.moveToOffset(offset + s.length)
  }

  /**
   * A space after the keyword, unless one follows it already; the caret goes past it.
   */
  fun insertWhitespace(context: InsertionContext) {
    val offset = context.tailOffset
    val text = context.document.charsSequence
    if (offset < text.length && text[offset] == ' ') {
      context.editor.caretModel.moveToOffset(offset + 1)
    }
    else {
      insertString(context, " ")
    }
  }
}
