/*
 * Adds one user message to the LLM chat, giving the pasted code's language, the file's language
 * and the snippet, with no instructions.
 */
package com.intellij.ml.llm.intentions.conversion.task

import ai.grazie.model.llm.chat.v5.LLMChat

internal class PasteConvertTaskConvertOnPasteChatWithoutInstructionsClosure(
  private val task: PasteConvertTask,
) : (LLMChat.Builder) -> Unit {
  override fun invoke(builder: LLMChat.Builder) {
    // Each label and its value sit on separate lines, so the snippet text follows "File:" as is.
    builder.user(
      "Source language:\n" + task.pastedLanguage.displayName +
      "\nTarget Language:\n" + task.fileLanguage.displayName +
      "\nFile:\n" + task.snippet.code
    )
  }
}
