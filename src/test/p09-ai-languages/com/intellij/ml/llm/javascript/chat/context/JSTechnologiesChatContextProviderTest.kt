/*
 * Checks the JavaScript project-technologies provider. A helper writes a package.json with three
 * dependencies and one devDependency, an empty yarn.lock and one source file under src. It then
 * opens the project and collects the parts for a chat started from that file. The cases check the
 * parts for a .js file, none for a text file, and that a new chat session from the .js file
 * carries them inside its single technologies item.
 */
package com.intellij.ml.llm.javascript.chat.context

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The JavaScript technologies lines of a new chat, through the registered provider. */
class JSTechnologiesChatContextProviderTest {
  private fun collectParts(folder: Path, sourceName: String): List<String> {
    // Versions are written with ^ and ~ ranges and one as "latest"; the expected parts show 18.2.0
    // and 5.3.2 bare and give left-pad no version.
    Files.writeString(folder.resolve("package.json"), """{"dependencies": {"react": "^18.2.0", "left-pad": "latest", "lodash": "4.17.21"}, "devDependencies": {"typescript": "~5.3.2"}}""")
    // The lock file is empty; its presence alone stands behind the yarn line in the expected
    // parts.
    Files.writeString(folder.resolve("yarn.lock"), "")
    Files.createDirectories(folder.resolve("src"))
    // The source file's name picks the case: index.js for JavaScript, notes.txt for text that is
    // not web code.
    val source = Files.writeString(folder.resolve("src/$sourceName"), "export const a = 1;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!)
    val provider = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.filterIsInstance<JSTechnologiesChatContextProvider>().single()
    return runBlocking { provider.collectParts(project, ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT, file)) }
  }

  @Test
  fun `a chat from a JavaScript file names TypeScript, the frameworks, popular packages first and the lock file's package manager`(@TempDir folder: Path) {
    // The package list reads lodash, react, left-pad, typescript, not the order of package.json;
    // per the test's name, popular packages come first.
    assertEquals(listOf("TypeScript language, version: 5.3.2",
                        "the following JavaScript component frameworks: React: 18.2.0",
                        "the following JavaScript packages: lodash: 4.17.21, react: 18.2.0, left-pad, typescript: 5.3.2",
                        "yarn package manager is used for Node.js, and it should be used to manage packages"),
                 collectParts(folder, "index.js"))
  }

  @Test
  fun `a chat from a file that is no web code gets no line`(@TempDir folder: Path) {
    assertEquals(emptyList<String>(), collectParts(folder, "notes.txt"))
  }

  @Test
  fun `a new chat from a JavaScript file carries the technologies line`(@TempDir folder: Path) {
    // Writes the same files as the first test and drops its parts; the project is opened again on
    // the line below.
    collectParts(folder, "index.js")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("src/index.js"))!!)
    val session = runBlocking { ChatSessionHost.getInstance(project).createChatSession(ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT, file)) }
    // single fails unless exactly one context item has the provider's qualified class name as its
    // identity.
    val line = session.context!!.items.single { it.identity == ProjectTechnologiesChatContextProvider::class.qualifiedName }
    // Only the text before the first "- the following" is compared, so the header and the
    // TypeScript line are checked, and the framework and package lines are not.
    assertEquals("You are working on a project that uses:\n- TypeScript language, version: 5.3.2\n", line.text.substringBefore("- the following"))
  }
}
