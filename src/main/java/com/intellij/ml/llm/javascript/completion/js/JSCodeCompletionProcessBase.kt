/*
 * Runs JavaScript inline completion end to end: it builds a prompt from the PSI around the caret
 * with a placeholder, filters the streamed answer as it arrives, then checks and indents the
 * finished suggestion and adds imports once it is accepted. Subclasses supply the prompt, the
 * instructions, a parser that turns code text into PSI in their context, and an optional priority
 * provider.
 */
package com.intellij.ml.llm.javascript.completion.js

import com.intellij.codeInsight.inline.completion.InlineCompletionInsertEnvironment
import com.intellij.lang.ecmascript6.psi.impl.applyUnambiguousImportsAsync
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase
import com.intellij.ml.llm.completion.inline.LLMInlineCompletionGrayTextElement
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.javascript.completion.adjustIndent
import com.intellij.ml.llm.javascript.completion.hasSimilarChildren
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.util.ui.EDT
import java.util.concurrent.Callable

abstract class JSCodeCompletionProcessBase<out T : PsiElement>(protected val contextElement: T, context: InlineCodeCompletionContext)
  : InlineCodeCompletionProcessBase(context) {
  protected abstract val prompt: String
  protected abstract val instructions: String
  abstract fun createLocalPriorityProvider(): (suspend (String) -> Double)?
  abstract fun buildContextPsiFromText(code: String): PsiElement?
  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    assert(!EDT.isCurrentThreadEdt())
    val priorityProvider = createLocalPriorityProvider()
    // The dump marks the caret offset with the placeholder that prompt and instructions refer to;
    // a null dump means no request is sent.
    val dump = contextElement.collectAndDump(
      context.editor.caretModel.offset,
      "<INSERT_CODE_HERE>",
      tokenizer,
      priorityProvider
    ) ?: return null
    val declarations = "Consider the following declarations:"
    return dump.toCompletionRequest(declarations, prompt, instructions, true)
  }

  override fun onInserted(environment: InlineCompletionInsertEnvironment, element: LLMInlineCompletionGrayTextElement) {
    super.onInserted(environment, element)
    // Waiting for all commits lets the PSI include the inserted text before imports are resolved
    // inside insertedRange.
    PsiDocumentManager.getInstance(project).performLaterWhenAllCommitted {
      val editor = environment.editor
      val document = editor.document
      val project = environment.file.project
      applyUnambiguousImportsAsync(project, environment.insertedRange, document, editor)
    }
  }

  override fun createProcessor(): InlineCodeCompletionResponseProcessor {
    return object : InlineCodeCompletionResponseProcessorBase(context) {
      override fun createAccumulator(): CharStreamAccumulator {
        return Accumulator()
      }

      override fun reformatResult(code: String): String {
        return code
      }

      override fun postProcessSuggestion(code: String): ProcessingResult {
        // Only direct JSReturnStatement children of contextElement are found, so a return nested
        // in an inner block does not make a new return a duplicate.
        if (code.startsWith("return")) {
          val foundReturns = PsiTreeUtil.getChildrenOfTypeAsList(contextElement, JSReturnStatement::class.java)
          if (foundReturns.isNotEmpty()) {
            return ProcessingResult.Declined(Decision.DeclineReason.DUPLICATE)
          }
        }
        val contextPsi = buildContextPsiFromText(code)
        // Syntax is checked before similarity, and only code that passes both is re-indented for
        // the editor.
        if (contextPsi == null || !checkSyntaxCorrectness(contextPsi)) return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR)
        if (contextElement.hasSimilarChildren(code)) return ProcessingResult.Declined(Decision.DeclineReason.DUPLICATE)
        return ProcessingResult.Processed(code.adjustIndent(context.editor))
      }

      inner class Accumulator() : CharStreamAccumulator() {
        /**
         * Net count of '{' minus '}' seen so far; braces inside strings or comments count too.
         */
        private var nestingLevel = 0

        override fun fastCheck(ch: Char): Decision {
          if (ch == '{') {
            nestingLevel++
          }
          if (ch == '}') {
            nestingLevel--
          }
          // For the text "}\n" the level drops to -1 at once, so the stream finishes because the
          // answer closes the enclosing block; a fifth unclosed '{' ends it as too nested.
          if (nestingLevel < 0) return Decision.Finish(Decision.StopReason.BLOCK_BALANCE)
          if (nestingLevel > 4) return Decision.Enough(Decision.StopReason.TOO_NESTED)
          return Decision.CONTINUE
        }

        override fun slowCheck(unfinishedCode: CharSequence): Decision {
          // With fewer than two newlines there is at most one complete line, so parsing is
          // skipped.
          if (unfinishedCode.count { it == '\n' } < 2) {
            return Decision.CONTINUE
          }

          return ReadAction.nonBlocking(Callable<Decision> {
            try {
              val text = unfinishedCode.toString()
              val contextPsi = buildContextPsiFromText(text)
              if (contextPsi != null) {
                // errors on the last (possibly unfinished) line are tolerated
                val offset = text.lastIndexOf('\n', text.lastIndex - 2)
                val anyErrorBefore = contextPsi.descendants()
                  .filterIsInstance<PsiErrorElement>()
                  .any { it.textRange.startOffset < offset }
                if (anyErrorBefore) Decision.Discard(Decision.DeclineReason.SYNTAX_ERROR) else Decision.CONTINUE
              }
              else {
                Decision.Discard(Decision.DeclineReason.SYNTAX_ERROR)
              }
            }
            catch (t: Throwable) {
              // Cancellation is rethrown so it still propagates; any other failure counts as a
              // syntax error.
              if (t is ProcessCanceledException) throw t
              Decision.Discard(Decision.DeclineReason.SYNTAX_ERROR)
            }
          }).executeSynchronously()
        }
      }
    }
  }
}
