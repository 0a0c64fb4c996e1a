/*
 * Feeds streamed model code to a text patcher step by step and returns the patched text after each
 * step; complete() tells the patcher the stream has ended.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.ml.llm.core.chat.parts.CodePart
import com.intellij.ml.llm.core.patching.AITextPatcher
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@ApiStatus.Experimental
class AIPatchResponseApplier(
  initialText: CharSequence,
) : AIResponseApplier {
  private val patcher = AITextPatcher(initialText)
  override val hasModifications: Boolean
    get() = patcher.hasModifications
  private var processedOffset = 0
  private var receivedCode: String = ""

  override fun apply(code: List<CodePart.Code>): CharSequence {
    var codeBuilder = StringBuilder()
    code.forEachIndexed { i, codePart ->
      if (i > 0) codeBuilder.append("\n")
      codeBuilder.append(codePart.text)
    }
    receivedCode = codeBuilder.toString()
    val endOffset = receivedCode.length
    // Only the part beyond the previous length is appended, which relies on each call's joined
    // code extending the last one. For example, "ab" then "abcd" appends "ab" then "cd", and
    // shorter input appends nothing.
    if (processedOffset < endOffset) {
      patcher.appendChunkText(receivedCode.subSequence(processedOffset, endOffset))
    }
    processedOffset = endOffset
    return patcher.patchedText
  }

  override fun complete(): CharSequence {
    patcher.finishPatch()
    processedOffset = receivedCode.length
    return patcher.patchedText
  }
}
