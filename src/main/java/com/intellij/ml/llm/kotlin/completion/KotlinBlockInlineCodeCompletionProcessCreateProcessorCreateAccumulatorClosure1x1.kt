/*
 * Decides, while a block completion is still streaming in, whether to keep going or to discard it.
 * Once the text has at least two line breaks, it parses the text as a Kotlin block inside a read
 * action, using the element that the owning process's context block pointer still resolves to. Any
 * syntax error that starts before the final line discards the suggestion; an error on the final
 * line is tolerated.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.Decision.CONTINUE
import com.intellij.ml.llm.completion.inline.Decision.DeclineReason
import com.intellij.ml.llm.completion.inline.Decision.DeclineReason.INTERNAL_IDE_PROBLEM
import com.intellij.ml.llm.completion.inline.Decision.Discard
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.descendantsOfType
import org.jetbrains.kotlin.psi.KtPsiFactory

internal class KotlinBlockInlineCodeCompletionProcessCreateProcessorCreateAccumulatorClosure1x1(
  private val process: KotlinBlockInlineCodeCompletionProcess
) : KotlinInlineCodeCompletionResponseProcessor.Accumulator() {

  override fun slowCheck(unfinishedCode: CharSequence): Decision {
    // With fewer than two line breaks there is nothing to judge yet, so the text is not parsed at
    // all.
    if (unfinishedCode.count { it == '\n' } < 2) return CONTINUE
    return ReadAction.nonBlocking<Decision> {

      // If the pointed-to block no longer resolves, the check is treated as an IDE-side failure
      // rather than a bad suggestion.
      val contextBlock = process.contextBlockPointer.element ?: return@nonBlocking Discard(INTERNAL_IDE_PROBLEM)

      val elementFactory: KtPsiFactory = KtPsiFactory.contextual(contextBlock)
      // Drop a leading "else" so the rest parses as a block
      val code = if (unfinishedCode.startsWith("else")) unfinishedCode.subSequence(4, unfinishedCode.length).toString() else unfinishedCode
      val block = elementFactory.createBlock(code.toString())
      // Example: for "a\nb\nc" (lastIndex 4), the search starts at index 2 and finds index 1. If
      // no break is found, the result is -1 and every error is skipped.
      val lastNewLine = code.lastIndexOf('\n', code.lastIndex - 2) // the search starts two characters before the end
      val errorElements = block.descendantsOfType<PsiErrorElement>()

      for (errorElement in errorElements) {
        // Only errors that start before the last line break count
        if (errorElement.textRange.startOffset >= lastNewLine) continue

        logger.info("SlowCheck: code contains error element: ${errorElement.errorDescription}")
        // The first early error ends the check, so only one error is logged.
        return@nonBlocking Discard(DeclineReason.SYNTAX_ERROR)
      }
      return@nonBlocking CONTINUE
    }.executeSynchronously()
  }
}
