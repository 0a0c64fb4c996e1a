/*
 * Builds a model completion request for a caret inside an HTML tag's content and filters the
 * streamed answer. The enclosing tag is dumped with a placeholder at the caret, then wrapped with
 * a prompt and instructions. While the answer streams, the accumulator reparses the partial text
 * in the tag's language and discards it once a syntax error shows up before its last line. A
 * finished suggestion is declined if it has syntax errors or duplicates existing children;
 * otherwise it is reindented for the editor.
 */
package com.intellij.ml.llm.javascript.completion.html

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.javascript.completion.adjustIndent
import com.intellij.ml.llm.javascript.completion.hasSimilarChildren
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.descendants
import com.intellij.psi.xml.XmlTag
import java.util.concurrent.Callable

/**
 * Marker put at the caret in the HTML sent to the model.
 */
private const val HTML_PLACEHOLDER = "<INSERT_CODE_HERE>"

/**
 * Completion process for a caret in a tag's content; suggestions are parsed as HTML in the tag's language.
 */
internal class HtmlInlineCodeCompletionProcess(private val contextTag: XmlTag, context: InlineCodeCompletionContext) :
  InlineCodeCompletionProcessBase(context) {
  private val prompt = "What do you think, should something be inserted instead of $HTML_PLACEHOLDER in the HTML code below or the code is already ok?"
  private val instructions = "If some code should be inserted then answer with new HTML code to insert at the position $HTML_PLACEHOLDER.\nDon't generate the whole enclosing tag."

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // If the dump cannot be built, no request is made and no completion happens.
    val dump = contextTag.collectAndDump(context.editor.caretModel.offset, HTML_PLACEHOLDER, tokenizer, null) ?: return null
    return dump.toCompletionRequest("Consider the following markup:", prompt, instructions, true)
  }

  /**
   * Both the streaming check and the final check parse the suggestion alone, as a standalone file
   * in the tag's language, not inside the surrounding document.
   */
  private fun buildContextPsiFromText(code: String): PsiElement =
    PsiFileFactory.getInstance(project).createFileFromText("dummy.html", contextTag.language, code)!!

  override fun createProcessor(): InlineCodeCompletionResponseProcessor {
    return object : InlineCodeCompletionResponseProcessorBase(context) {
      override fun createAccumulator(): CharStreamAccumulator = Accumulator()

      /**
       * Nothing is reformatted here; indentation is adjusted only when postProcessSuggestion
       * accepts the code.
       */
      override fun reformatResult(code: String): String = code

      override fun postProcessSuggestion(code: String): ProcessingResult {
        // The syntax check runs before the duplicate check, so text that is both broken and a
        // duplicate is reported as SYNTAX_ERROR.
        if (!checkSyntaxCorrectness(buildContextPsiFromText(code))) return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR)
        if (contextTag.hasSimilarChildren(code)) return ProcessingResult.Declined(Decision.DeclineReason.DUPLICATE)
        return ProcessingResult.Processed(code.adjustIndent(context.editor))
      }

      inner class Accumulator : CharStreamAccumulator() {
        override fun slowCheck(unfinishedCode: CharSequence): Decision {
          // Text with fewer than two line breaks is never parsed; it always continues, so every
          // error is tolerated until a second line break arrives.
          if (unfinishedCode.count { it == '\n' } < 2) return Decision.CONTINUE
          // Building PSI needs read access; the read runs synchronously so that its decision is
          // returned directly.
          return ReadAction.nonBlocking(Callable {
            val text = unfinishedCode.toString()
            // errors on the last (possibly unfinished) line are tolerated
            val offset = text.lastIndexOf('\n', text.lastIndex - 2)
            val anyErrorBefore = buildContextPsiFromText(text).descendants()
              .filter(HtmlInlineCodeCompletionProcessCreateProcessorAccumulatorSlowCheckLambdaLambdaInlinedDescendantsOfTypeDefaultClosure1x2x0x1)
              .any { it.textRange.startOffset < offset }
            if (anyErrorBefore) Decision.Discard(Decision.DeclineReason.SYNTAX_ERROR) else Decision.CONTINUE
          }).executeSynchronously()
        }
      }
    }
  }
}
