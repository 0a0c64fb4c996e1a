/*
 * Supplies chat context describing the Go version in use. Versions come from the chat's source
 * file when there is one, otherwise from the project SDK. Each known value becomes one readable
 * string.
 */
package com.intellij.ml.llm.go.context

import com.goide.sdk.GoSdkVersion
import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project

class GoVersionChatContextProvider : ProjectTechnologiesChatContextProvider {
  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String> = buildList {
    // The file lookup returns null only when the chat has no source file, so the project version
    // is the fallback.
    val (sdkVersion, languageVersion) = getFileGoVersion(creationContext) ?: getProjectGoVersion(project)
    add(sdkVersion?.let { "Go SDK $it" })
    // An UNKNOWN language version is dropped, so the list holds zero, one or two entries.
    add(languageVersion?.takeIf { it != GoSdkVersion.UNKNOWN }?.let { "Go programming language version $it" })
  }.filterNotNull()
}
