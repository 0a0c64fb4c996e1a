package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement

/**
 * Insert handlers of keywords followed by a block.
 */
object JSKeywordTemplateInsertHandlers {
  /**
   * "do", "try" and "finally" get a block, with the caret inside it.
   */
  @JvmField
  val STATEMENT_WITH_BLOCK_INSERT_HANDLER: InsertHandler<LookupElement> = InsertHandler { context, _ ->
    JSKeywordInsertHandlerBase.insertString(context, " {")
    context.document.insertString(context.tailOffset, "}")
  }
}
