/*
 * Builds an inline-completion request for the code block at the caret inside a PHP function, then
 * turns the model's reply into code for that block. buildContextAndInstructions runs off the UI
 * thread. It dumps the block with a placeholder at the caret, keeps only the attachments that fit
 * the token budget left after the fixed prompt text, and returns a cacheable request. The
 * processor from createProcessor wraps the reply in a throwaway function and reformats it. It then
 * extracts the body and reindents it to the block's indentation.
 */
package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ui.EDT
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.GroupStatement

class PhpBlockInlineCodeCompletionProcess(
  private val contextBlockPointer: SmartPsiElementPointer<PsiElement>,
  context: InlineCodeCompletionContext
) : InlineCodeCompletionProcessBase(context) {

  /**
   * Read once when the process is constructed, so the priority provider built later works on this
   * snapshot rather than the live document.
   */
  private val documentText = context.editor.document.text

  private val caretOffset = context.offset

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // Building the dump walks PSI and counts tokens, so this must run on a background thread; with
    // assertions enabled a call from the EDT fails here.
    assert(!EDT.isCurrentThreadEdt())

    val caretPositionLocationProvider = createPriorityProvider(documentText)

    // The smart pointer yields null once its element is gone, and then no request is built.
    val contextBlock = contextBlockPointer.element ?: return null

    val dump = contextBlock.collectAndDump(caretOffset,  "<INSERT_CODE_HERE>", tokenizer, caretPositionLocationProvider) ?: return null

    val declarations = "Consider the following declarations:"

    val instructions = """
      |If some code should be inserted then answer with new code to insert at the position <INSERT_CODE_HERE>.
      |Don't generate the whole function definition.
    """.trimMargin()

    val prompt =
      "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the function below or function is already ok?"

    // The fixed texts are counted together with the two newlines that join them; for example a
    // limit of 2000 with 60 fixed tokens leaves 1940 for the dump.
    val contextLimit = MAX_TOKENS - tokenizer.count(declarations + "\n" + prompt + "\n" + instructions)

    return dump.limit(tokenizer, contextLimit).toCompletionRequest(declarations, prompt, instructions, true)
  }

  override fun createProcessor(): PhpInlineCodeCompletionResponseProcessor {
    return object : PhpInlineCodeCompletionResponseProcessor(context) {
      override fun postProcessSuggestion(code: String): ProcessingResult {
        val contextBlock = contextBlockPointer.element ?: return ProcessingResult.Declined(Decision.DeclineReason.INTERNAL_IDE_PROBLEM)
        // Wrapping the reply in a dummy function lets statement-level code parse as a function
        // body.
        val newFile = PhpPsiElementFactory.createFunction(project, "function a() {\n${code}\n}")
        // The last GroupStatement child of the reformatted function is its body; if there is none,
        // the suggestion is declined.
        val groupStatement = PsiTreeUtil.getChildrenOfTypeAsList(reformat(newFile), GroupStatement::class.java).lastOrNull() ?: return ProcessingResult.Declined(
          Decision.DeclineReason.INTERNAL_IDE_PROBLEM)
        // The body text is trimmed and passed to trimBlock; a null result declines the suggestion.
        val innerCode = groupStatement.text.trim().trimBlock() ?: return ProcessingResult.Declined(Decision.DeclineReason.INTERNAL_IDE_PROBLEM)
        return ProcessingResult.Processed(withContextIndent(innerCode, getContextIndent(contextBlock, contextBlock)))
      }
    }
  }

}
