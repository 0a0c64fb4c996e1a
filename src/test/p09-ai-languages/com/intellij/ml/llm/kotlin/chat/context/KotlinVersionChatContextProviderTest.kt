/*
 * Checks the Kotlin version line that the registered chat context provider gives, with and without
 * Kotlin source in the project. The project is opened inside collectParts, so each test must write
 * its files before calling it.
 */
package com.intellij.ml.llm.kotlin.chat.context

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class KotlinVersionChatContextProviderTest {
  private fun collectParts(folder: Path): List<String>? {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // single fails the test if this provider is registered zero times or more than once.
    val provider = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.filterIsInstance<KotlinVersionChatContextProvider>().single()
    return runBlocking { provider.collectParts(project, ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT)) }
  }

  @Test
  fun `a project with Kotlin files gets the Kotlin API version line`(@TempDir folder: Path) {
    Files.createDirectories(folder.resolve("src"))
    Files.writeString(folder.resolve("src/Main.kt"), "fun main() {}\n")
    // The expected version comes from the running Kotlin standard library, major and minor only,
    // so it follows whichever runtime executes the test.
    assertEquals(listOf("Kotlin API version ${KotlinVersion.CURRENT.major}.${KotlinVersion.CURRENT.minor}"), collectParts(folder))
  }

  @Test
  fun `a project without Kotlin files gets no line`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("Main.java"), "class Main {}\n")
    // An empty list, not null, is expected when only a Java file exists.
    assertEquals(emptyList<String>(), collectParts(folder))
  }
}
