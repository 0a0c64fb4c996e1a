/*
 * Adds each commit's full message and a newline to the shared builder, in call order.
 */
package com.intellij.ml.llm.vcs

import com.intellij.vcs.log.VcsCommitMetadata

internal class LLMCommitMessageActionCollectExamplesClosure2(private val builder: StringBuilder) : (VcsCommitMetadata) -> Unit {
  override fun invoke(it: VcsCommitMetadata) {
    builder.append(it.fullMessage).append("\n")
  }
}
