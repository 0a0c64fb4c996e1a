/*
 * Creates chat sessions in freshly launched projects and checks which context items the registered
 * providers put into them. `newChatContext` launches a project on the given folder and passes one
 * extra item through ChatCreationContext. The test compares a plain folder with one holding
 * resources/META-INF/plugin.xml, where the DevKit provider adds its lines, and expects the extra
 * item to come last in both.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ChatContextTest {
  /**
   * Identity of the items added by the DevKit provider, compared against ChatContextItem.identity.
   */
  private val devKit = "com.intellij.ml.llm.devkit.context.DevKitChatContextProvider"

  private fun newChatContext(folder: Path, extra: ChatContextItem): List<ChatContextItem> {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val creationContext = ChatCreationContext(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.CUSTOM_CHAT, extraItems = listOf(extra))
    // Sessions created here carry a context, and the `!!` fails the test if one does not.
    return runBlocking { ChatSessionHost.getInstance(project).createChatSession(creationContext) }.context!!.items
  }

  @Test
  fun `a new chat's context comes from the registered providers, the DevKit lines only in a plug-in project, extra items last`(@TempDir folder: Path) {
    val extra = ChatContextItem("test", "Selected code: val a = 1")
    // Separate subfolders give each launch its own project directory.
    val plain = newChatContext(Files.createDirectories(folder.resolve("plain")), extra)
    // The expected OS line is built from the same two system properties.
    assertTrue(plain.any { it.text == "The user works in the IDE on ${System.getProperty("os.name")} ${System.getProperty("os.version")}." })
    assertFalse(plain.any { it.identity == devKit })
    assertEquals(extra, plain.last())

    val plugin = folder.resolve("plugin")
    // A minimal plugin.xml under resources/META-INF is all this folder has to make it a plug-in
    // project.
    Files.writeString(Files.createDirectories(plugin.resolve("resources/META-INF")).resolve("plugin.xml"), "<idea-plugin/>")
    val pluginItems = newChatContext(plugin, extra)
    assertEquals(listOf("You are working on IntelliJ IDEA plugin project"),
                 pluginItems.filter { it.identity == devKit }.map { it.text }.take(1))
    assertEquals(extra, pluginItems.last())
  }
}
