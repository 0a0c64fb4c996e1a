/*
 * Builds the language-model request for an inline completion inside a Go block. It marks the caret
 * with `<INSERT_CODE_HERE>` and asks whether code belongs there. The model's answer is then handed
 * to `GoInlineCodeCompletionResponseProcessor`, together with pointers to the enclosing block and
 * signature owner.
 */
package com.intellij.ml.llm.go.completion

import com.goide.psi.GoSignatureOwner
import com.goide.psi.GoStatementsHolder
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock

class GoBlockInlineCodeCompletionProcess(
  private val initialSymbolPointer: SmartPsiElementPointer<PsiElement>,
  private val parentBlockPointer: SmartPsiElementPointer<GoStatementsHolder>,
  private val parentSignatureOwnerPointer: SmartPsiElementPointer<GoSignatureOwner>,
  context: InlineCodeCompletionContext
) : InlineCodeCompletionProcessBase(context) {

  /**
   * Document text and caret offset are captured once at construction, so the later background
   * build works from that snapshot even if the editor changes meanwhile.
   */
  private val documentText: String = context.editor.document.text
  private val caretOffset: Int = context.offset

  @RequiresReadLock
  @RequiresBackgroundThread
  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // The smart pointer yields null once the element is gone, and then no request is built.
    val contextBlock = initialSymbolPointer.dereference() ?: return null
    val priorityProvider = createPriorityProvider(documentText)
    // The context around the caret is dumped within the tokenizer's budget, with the caret
    // position replaced by the placeholder marker; a null result means nothing usable was
    // collected.
    val attachment = contextBlock.collectAndDump(
      caretOffset, "<INSERT_CODE_HERE>", tokenizer, priorityProvider
    ) ?: return null
    val declarations = "Consider the following declarations:"
    val prompt =
      "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the function below or function is already ok?"
    val instructions = """
      If some code should be inserted then answer with new code to insert at the position <INSERT_CODE_HERE>.
      Don't generate the whole function definition.
    """.trimIndent()
    // `optional = true` fits the prompt, which lets the model reply that the function is already
    // fine.
    return attachment.toCompletionRequest(
      declarations,
      prompt,
      instructions,
      optional = true
    )
  }


  /**
   * The processor gets only the pointers, not live PSI, and dereferences them later when the
   * response arrives.
   */
  override fun createProcessor() = GoInlineCodeCompletionResponseProcessor(parentBlockPointer, parentSignatureOwnerPointer, context)

}
