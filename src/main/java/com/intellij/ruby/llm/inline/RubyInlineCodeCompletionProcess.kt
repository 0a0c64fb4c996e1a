/*
 * Builds the prompt for Ruby inline completion. It dumps the code block around the caret with a
 * marker at the caret, then wraps that in fixed questions and instructions. The same block pointer
 * is handed to the response processor that createProcessor returns.
 */
package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement

class RubyInlineCodeCompletionProcess(
  private val contextBlockPointer: SmartPsiElementPointer<RPsiElement>,
  context: InlineCodeCompletionContext,
) : InlineCodeCompletionProcessBase(context) {

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    val documentText = context.editor.document.text
    val priorityProvider = createPriorityProvider(documentText)
    // The smart pointer loses its element once edits invalidate the block, and then no request is
    // built.
    val contextBlock = contextBlockPointer.element ?: return null // may be invalidated
    val caretOffset = context.editor.caretModel.offset

    // This marker must match the one quoted in the prompt and instructions below, because the
    // model is asked about that exact token; a null dump also aborts the request.
    val attachment = contextBlock.collectAndDump(caretOffset, "<INSERT_CODE_HERE>", tokenizer, priorityProvider)
      ?: return null

    val declarations = "Consider the following declarations:"
    val prompt = "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the function below, or is the function already okay?"
    val instructions = "If some code should be inserted at the position <INSERT_CODE_HERE>, then answer with the new code to insert.\nDon't generate the whole function definition."
    return attachment.toCompletionRequest(declarations, prompt, instructions, true)
  }

  override fun createProcessor(): InlineCodeCompletionResponseProcessor {
    return RubyInlineCodeCompletionResponseProcessor(contextBlockPointer, context)
  }
}
