/*
 * Completes inside JavaScript embedded in another file, parsing each candidate as a statement in
 * the embedded content's context so the base class can check its syntax and reject duplicates.
 */
package com.intellij.ml.llm.javascript.completion.js

import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.psi.PsiElement

internal class JSEmbeddedCodeCompletionProcess(contextBlock: JSEmbeddedContent, context: InlineCodeCompletionContext) :
  JSCodeCompletionProcessBase<JSEmbeddedContent>(contextBlock, context) {
  override val prompt = "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the embedded javascript code below or the code is already ok?"
  override val instructions = "If some code should be inserted then answer with new code to insert at the position <INSERT_CODE_HERE>.\nDon't generate the whole embedded javascript code."
  /**
   * No class or function key applies here, so collectAndDump receives a null priority provider.
   */
  override fun createLocalPriorityProvider(): (suspend (String) -> Double)? = null
  override fun buildContextPsiFromText(code: String): PsiElement? {
    val node = JSChangeUtil.createStatementFromTextWithContext(code, contextElement)
    return node?.psi
  }
}
