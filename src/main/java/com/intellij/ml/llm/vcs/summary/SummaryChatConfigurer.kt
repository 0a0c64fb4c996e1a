/*
 * Fills an LLM chat builder with a system message holding the instruction and a user message
 * holding the commit input. Each text is trimmed through the tokenizer extension in
 * GenerateCommitSummary's scope.
 */
package com.intellij.ml.llm.vcs.summary

import ai.grazie.model.llm.chat.v5.LLMChat

import com.intellij.ml.llm.core.tokenizer.Tokenizer

import org.jetbrains.annotations.Nls

internal class SummaryChatConfigurer(
  private val tokenizer: Tokenizer,
  private val instruction: @Nls String,
  private val commitInput: String
) : (LLMChat.Builder) -> Unit {
  override fun invoke(builder: LLMChat.Builder) {
    builder.apply {
      system(with(GenerateCommitSummary) { tokenizer.trim(instruction) })
      user(with(GenerateCommitSummary) { tokenizer.trim(commitInput) })
    }
  }
}
