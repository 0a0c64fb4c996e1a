/*
 * A completion insert handler that wraps the inserted item in prefix and suffix. It does this when
 * the lookup string is not a Java identifier, or always when forceWrap is set. Both insertions are
 * overridable, and no follow-up Runnable is returned.
 */
package com.intellij.javascript.webSymbols

import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.text.StringUtil
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItemInsertHandler

open class WrapWithPrefixSuffixNonJSItemNameInsertHandler(protected val prefix: String,
                                                           protected val suffix: String,
                                                           private val forceWrap: Boolean = false)
  : WebSymbolCodeCompletionItemInsertHandler {
  override fun prepare(context: InsertionContext, item: LookupElement, completeAfterInsert: Boolean): Runnable? {
    if (!StringUtil.isJavaIdentifier(item.lookupString) || forceWrap) {
      val document = context.document
      // The suffix goes in first, at the identifier end. The prefix is inserted at a smaller
      // offset and shifts the text to its right, which would make the computed suffix offset stale
      // if the order were reversed.
      insertSuffix(document, context.getOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET))
      val text = document.charsSequence
      var prefixInsertPos = context.startOffset
      // Scans back over identifier characters before the start offset. If offsets 7 and 8 hold
      // identifier characters and 6 does not, a start of 9 puts the prefix at 7.
      while (prefixInsertPos > 0 && StringUtil.isJavaIdentifierPart(text[prefixInsertPos - 1])) {
        prefixInsertPos--
      }
      insertPrefix(document, prefixInsertPos)
    }
    return null
  }

  protected open fun insertSuffix(document: Document, offset: Int) {
    document.insertString(offset, suffix)
  }

  protected open fun insertPrefix(document: Document, offset: Int) {
    document.insertString(offset, prefix)
  }
}
