/*
 * Drives one inline C++ completion. It turns the enclosing block into an LLM request with a
 * placeholder at the caret, then filters and formats the streamed reply. Editor text and caret
 * offset are captured once, when the object is constructed, and the request is built from those
 * copies. While streaming, the accumulator tracks brace depth to stop early. Post-processing
 * parses the finished suggestion against the block, reformats it, trims it and re-indents it.
 */
package com.intellij.ml.llm.cpp.completion.inline

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.ui.EDT
import com.jetbrains.cidr.lang.util.OCElementFactory

open class CppInlineCodeCompletionProcess(
  private val contextBlockPointer: SmartPsiElementPointer<PsiElement>,
  private val initial: PsiElement,
  context: InlineCodeCompletionContext
) : InlineCodeCompletionProcessBase(context) {
  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // Request building must run off the EDT.
    assert(!EDT.isCurrentThreadEdt())
    val priorityProvider = createPriorityProvider(documentText)
    // If the smart pointer no longer resolves, for example after the block was invalidated, no
    // request is made.
    val block = contextBlockPointer.element ?: return null
    // A null from collectAndDump also means no request; the placeholder here is the same marker
    // the suffix question refers to.
    val context = block.collectAndDump(caretOffset, "<INSERT_CODE_HERE>", tokenizer, priorityProvider) ?: return null
    val prefix = "Consider the following declarations:"
    val suffix = "What do you think, should something be inserted instead of <INSERT_CODE_HERE> " +
      "in the function below or function is already ok?"
    val instructions = "Don't generate the whole function definition."
    return context.toCompletionRequest(prefix, suffix, instructions, true)
  }

  override fun createProcessor(): InlineCodeCompletionResponseProcessor {
    return object : InlineCodeCompletionResponseProcessorBase(context) {
      override fun createAccumulator(): CharStreamAccumulator {
        return object : CharStreamAccumulator() {
          /**
           * Depth is counted from the start of the stream, not from the document's brace
           * structure.
           */
          private var nestingLevel = 0
          /**
           * Example: a reply starting with "}" drops depth to -1 and finishes with BLOCK_BALANCE,
           * and a fifth unmatched "{" gives depth 5 and stops with TOO_NESTED.
           */
          override fun fastCheck(ch: Char): Decision {
            if (ch == '{') nestingLevel++
            if (ch == '}') nestingLevel--
            if (nestingLevel < 0) {
              return Decision.Finish(Decision.StopReason.BLOCK_BALANCE)
            }
            if (nestingLevel > 4) {
              return Decision.Enough(Decision.StopReason.TOO_NESTED)
            }
            // Characters that trigger neither brace rule fall through to the base accumulator's
            // checks.
            return super.fastCheck(ch)
          }
        }
      }

      override fun postProcessSuggestion(code: String): ProcessingResult {
        return formatCode(code)
      }

      private fun formatCode(code: String): ProcessingResult {
        // The anchor is re-resolved from the pointer here, so a block invalidated since the
        // request makes the suggestion decline.
        val anchor = contextBlockPointer.element
          ?: return ProcessingResult.Declined(Decision.DeclineReason.INTERNAL_IDE_PROBLEM)
        // The suggestion must parse as an expression in the anchor's context; otherwise it is
        // declined as a syntax error.
        val expression = OCElementFactory.expressionFromText(code, anchor)
          ?: return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR)
        val reformattedCode = reformat(expression).text
        val blockWoBrackets = reformattedCode.trim().trimBlock()
        // The trimmed code is re-indented with the indent derived from the anchor block before
        // being returned as processed.
        return ProcessingResult.Processed(withContextIndent(blockWoBrackets, getContextIndent(anchor, anchor)))
      }
    }
  }

  /**
   * These initialisers run during construction, after the base class is set up, and read the
   * editor's live state at that moment.
   */
  private val documentText = context.editor.document.text
  private val caretOffset = context.editor.caretModel.offset
}
