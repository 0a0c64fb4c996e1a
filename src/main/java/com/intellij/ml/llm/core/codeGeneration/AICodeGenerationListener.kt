/*
 * Declares a callback for a shown code-generation prompt, delivered to subscribers through a
 * message bus topic.
 */
package com.intellij.ml.llm.core.codeGeneration

import com.intellij.util.messages.Topic
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface AICodeGenerationListener {
  fun onCodeGenerationPromptShown()

  companion object {
    // Project-level, so listeners subscribe on a project's message bus rather than the
    // application's.
    @Topic.ProjectLevel
    val TOPIC: Topic<AICodeGenerationListener> = Topic.create(
      "code generation listener",
      AICodeGenerationListener::class.java
    )
  }
}
