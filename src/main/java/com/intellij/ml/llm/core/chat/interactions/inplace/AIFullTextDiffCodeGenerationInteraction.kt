/*
 * Runs in-editor code generation where the model returns the whole modified text. A full-text
 * response applier merges that text, and progress is reported as the percentage of lines
 * processed. The hint appended to prompts asks the model for code only.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationResult
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus
import com.intellij.ml.llm.core.diff.AIFullTextResponseApplier
import com.intellij.ml.llm.core.diff.AIResponseApplier
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

import kotlin.math.min

class AIFullTextDiffCodeGenerationInteraction(
  project: Project,
  editor: Editor,
  chat: ChatSession,
) : AIDiffBasedCodeGenerationInteraction(project, editor, chat) {

  override val codeGenerationHint: String = CODE_GENERATION_HINT

  override fun createAIResponseApplier(initialText: CharSequence): AIResponseApplier {
    return AIFullTextResponseApplier(initialText)
  }

  /**
   * Appliers of any other type leave the last result unchanged.
   */
  override fun updateProgress(responseApplier: AIResponseApplier) {
    if (responseApplier !is AIFullTextResponseApplier) {
      return
    }
    // Percent is integer division of the applier's last processed line by the line count of
    // lastCode, capped at 99. For example, 30 of 60 lines gives 50, and 60 of 60 gives 100, which
    // is capped to 99. lastCode must be set before this is called, or the !! throws. An empty
    // string still yields one line, so the divisor is never zero.
    lastResult =
      AICodeGenerationResult(
        status = AICodeGenerationStatus.PROGRESS,
        hint = LLMBundle.message(
          "action.AIAssistant.CodeGeneration.Actions.GenerationStatus.PercentGenerated.text",
          min(99, 100 * responseApplier.lastProcessedLine / lastCode!!.lines().size),
        ),
      )
  }

  companion object {

    private const val CODE_GENERATION_HINT = "*The answer should only contain the modified code " +
                                             "without any additional text before or after code snippet, description, or commentary. " +
                                             "Don't remove existing code unless asked explicitly.*"
  }

}
