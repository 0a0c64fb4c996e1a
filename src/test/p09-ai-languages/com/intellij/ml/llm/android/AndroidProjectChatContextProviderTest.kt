/*
 * Checks that the Android provider, found among the project-technologies chat context extensions,
 * adds no parts for a plain project without Android modules, for a chat created with the
 * AIAssistantTool origin and the CUSTOM_CHAT source action.
 */
package com.intellij.ml.llm.android

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class AndroidProjectChatContextProviderTest {
  @Test
  fun `a project without Android modules adds no SDK line`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // single fails unless exactly one registered provider has this type.
    val provider = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.filterIsInstance<AndroidProjectChatContextProvider>().single()
    assertEquals(emptyList<String>(), runBlocking { provider.collectParts(project, ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT)) })
  }
}
