/*
 * Declares an internal extension point whose implementations, given a project and a chat creation
 * context, suspend and return a list of strings or null.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface ProjectTechnologiesChatContextProvider {
  /**
   * Callers must run this off the UI thread, inside a coroutine.
   */
  @RequiresBackgroundThread
  suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String>?

  companion object {
    val EP_NAME = ExtensionPointName<ProjectTechnologiesChatContextProvider>("com.intellij.projectTechnologiesChatContextProvider")
  }
}
