/*
 * Offers inline CSS completions. The context element is dumped around the caret with an
 * <INSERT_CODE_HERE> marker and sent with a fixed question and instructions. While the answer
 * streams, braces are counted per character, and once two lines exist the text is reparsed in a
 * read action so it can be discarded on an early error. A finished suggestion is parsed again,
 * declined on a syntax error or when the context already has similar children, and otherwise
 * re-indented for the editor. Both parses use the same wrapper, so text inside a block is checked
 * as declarations.
 */
package com.intellij.ml.llm.javascript.completion.css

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
import com.intellij.psi.css.CssBlock
import com.intellij.psi.css.CssElement
import com.intellij.psi.util.descendants
import java.util.concurrent.Callable

/**
 * Completion process for a caret in a stylesheet's rulesets or inside a block; suggestions are parsed as rulesets,
 * or as declarations of a block when the caret is in one.
 */
internal class CssInlineCodeCompletionProcess(private val contextElement: CssElement, context: InlineCodeCompletionContext) :
  InlineCodeCompletionProcessBase(context) {
  private val prompt = "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the CSS code below or the code is already ok?"
  private val instructions = "If some code should be inserted then answer with new CSS code to insert at the position <INSERT_CODE_HERE>.\nDon't repeat the surrounding rule."

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // When nothing can be dumped around the caret, no request is sent.
    val dump = contextElement.collectAndDump(context.editor.caretModel.offset, "<INSERT_CODE_HERE>", tokenizer, null) ?: return null
    return dump.toCompletionRequest("Consider the following declarations:", prompt, instructions, true)
  }

  // Declarations only parse inside a block, so code for a block is wrapped in a ruleset of its own.
  private val wrapperStart = if (contextElement is CssBlock) "dummy {\n" else ""
  private val wrapperEnd = if (contextElement is CssBlock) "\n}" else ""

  private fun buildContextPsiFromText(code: String): PsiElement =
    PsiFileFactory.getInstance(project).createFileFromText("dummy.css", contextElement.language, wrapperStart + code + wrapperEnd)!!

  override fun createProcessor(): InlineCodeCompletionResponseProcessor {
    return object : InlineCodeCompletionResponseProcessorBase(context) {
      override fun createAccumulator(): CharStreamAccumulator = Accumulator()

      /**
       * Text is kept as streamed; indentation is adjusted only in postProcessSuggestion.
       */
      override fun reformatResult(code: String): String = code

      override fun postProcessSuggestion(code: String): ProcessingResult {
        // The syntax check runs before the duplicate check, so a broken suggestion is reported as
        // a syntax error.
        if (!checkSyntaxCorrectness(buildContextPsiFromText(code))) return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR)
        if (contextElement.hasSimilarChildren(code)) return ProcessingResult.Declined(Decision.DeclineReason.DUPLICATE)
        return ProcessingResult.Processed(code.adjustIndent(context.editor))
      }

      inner class Accumulator : CharStreamAccumulator() {
        private var nestingLevel = 0

        // A closing brace with no opener leaves the block the caret is in; rules nest one level, at-rules two.
        override fun fastCheck(ch: Char): Decision {
          if (ch == '{') nestingLevel++
          if (ch == '}') nestingLevel--
          if (nestingLevel < 0) return Decision.Finish(Decision.StopReason.BLOCK_BALANCE)
          // For example, 'a { } }' moves the level 1, 0, -1 and finishes at the last brace, while
          // '@media x { a { b {' reaches 3 and stops as too nested.
          if (nestingLevel > 2) return Decision.Enough(Decision.StopReason.TOO_NESTED)
          return Decision.CONTINUE
        }

        override fun slowCheck(unfinishedCode: CharSequence): Decision {
          // With fewer than two newlines there is no finished line to check, so no parse is done.
          if (unfinishedCode.count { it == '\n' } < 2) return Decision.CONTINUE
          return ReadAction.nonBlocking(Callable {
            val text = unfinishedCode.toString()
            val contextPsi = buildContextPsiFromText(text)
            // errors on the last (possibly unfinished) line are tolerated
            val offset = wrapperStart.length + text.lastIndexOf('\n', text.lastIndex - 2)
            val anyErrorBefore = contextPsi.descendants()
              .filter(CssInlineCodeCompletionProcessCreateProcessorAccumulatorSlowCheckLambdaLambdaInlinedDescendantsOfTypeDefaultClosure1x3x1x1)
              .any { it.textRange.startOffset < offset }
            if (anyErrorBefore) Decision.Discard(Decision.DeclineReason.SYNTAX_ERROR) else Decision.CONTINUE
          }).executeSynchronously()
        }
      }
    }
  }
}
