/*
 * Adds a single "Kotlin API version" chat context entry, but only when the chat's source file is
 * Kotlin or unknown and the project contains a Kotlin file. The file-level settings are tried
 * first, inside a read action, and the project-level settings are used when that result is null.
 */
package com.intellij.ml.llm.kotlin.chat.context

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.idea.base.projectStructure.LanguageVersionSettingsProviderUtils
import org.jetbrains.kotlin.idea.base.util.containsKotlinFile

internal class KotlinVersionChatContextProvider : ProjectTechnologiesChatContextProvider  {
  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String>{
    // Returns before the project scan, so a chat opened from a non-Kotlin file adds nothing.
    if (creationContext.sourceFileIsKnownAndItIsNotAKotlinFile()) return emptyList()
    val containsKotlinFile = readAction {
      containsKotlinFile(project)
    }
    if (!containsKotlinFile) return emptyList()

    // Prefer the settings of the current source file, fall back to the project-wide ones
    val languageVersionSettings = readAction {
      creationContext.sourceFile?.let { LanguageVersionSettingsProviderUtils.getLanguageVersionSettings(it) }
    } ?: LanguageVersionSettingsProviderUtils.getLanguageVersionSettings(project)
    val apiVersion = languageVersionSettings.apiVersion
    return listOf("Kotlin API version $apiVersion")
  }

  /**
   * A null source file gives false, so the project-wide check still runs.
   */
  private suspend fun ChatCreationContext.sourceFileIsKnownAndItIsNotAKotlinFile(): Boolean = readAction {
    val file = sourceFile
    file != null && file.language != KotlinLanguage.INSTANCE
  }
}
