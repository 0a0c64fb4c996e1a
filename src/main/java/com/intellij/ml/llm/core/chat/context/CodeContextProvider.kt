package com.intellij.ml.llm.core.chat.context

import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Represents an extension point that provides context for a code element.
 *
 * @see [ChatIntentionCandidatesProvider]
 */
interface CodeContextProvider {
  /**
   * Given the [pointer] code, returns a chat code description.
   *
   * Or returns null to give a chance for the next provider to go.
   */
  suspend fun collectCodeContext(project: Project, pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription?

  companion object {
    // Providers are tried in registration order; a null result passes to the next one.
    val EP_NAME = ExtensionPointName<CodeContextProvider>("com.intellij.codeContextProvider")
  }
}
