/*
 * Checks the project-technologies chat part of the Spring MVC provider. Each case opens a project
 * on a folder, adds one module whose library names are given in Maven form at version 6.1.0, and
 * compares the parts the provider collects. A lone WebFlux library yields the single part "Spring
 * WebFlux", while MVC with WebFlux, or only spring-core, yields an empty list.
 */
package com.intellij.ml.llm.javaee

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.openapi.module.ModuleManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SpringMvcChatContextProviderTest {
  /**
   * Opens a project on the folder and returns the provider's parts for it; the second test gives
   * each of its two calls its own subfolder.
   */
  private fun collectParts(folder: Path, vararg libraries: String): List<String>? {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val module = ModuleManager.getInstance(project).newModule("app")
    // Each entry's key has the form "Maven: group:artifact:6.1.0", for example "Maven:
    // org.springframework:spring-webflux:6.1.0", and maps to an empty list.
    for (library in libraries) module.libraries["Maven: $library:6.1.0"] = listOf()
    // single() fails the test unless exactly one SpringMvcChatContextProvider is registered under
    // the extension point.
    val provider = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.filterIsInstance<SpringMvcChatContextProvider>().single()
    return runBlocking { provider.collectParts(project, ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT)) }
  }

  @Test
  fun `the Spring web stack is named when exactly one of MVC and WebFlux is used`(@TempDir folder: Path) {
    assertEquals(listOf("Spring WebFlux"), collectParts(folder, "org.springframework:spring-webflux"))
  }

  @Test
  fun `nothing is said when both or neither are used`(@TempDir folder: Path) {
    assertEquals(emptyList<String>(), collectParts(Files.createDirectories(folder.resolve("both")), "org.springframework:spring-webmvc", "org.springframework:spring-webflux"))
    assertEquals(emptyList<String>(), collectParts(Files.createDirectories(folder.resolve("neither")), "org.springframework:spring-core"))
  }
}
