/*
 * Checks the chat context provider that tells the model whether to prefer JavaScript or
 * TypeScript. A helper writes a small file and builds a ChatCreationContext around a PSI tree
 * parsed in a language the test picks, so the language comes from the test and not from the file
 * type. One case collects the single item for a .ts and a .js file, checking its text and that its
 * identity maps back to the provider's class. The other case checks that a plain-text file makes
 * the provider not applicable.
 */
package com.intellij.ml.llm.javascript.chat.context

import com.intellij.lang.Language
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.ml.llm.core.chat.context.ChatContextItemIdentityExtension
import com.intellij.ml.llm.core.chat.context.ChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The chat context line that tells the model which of JavaScript and TypeScript to prefer, through the registered provider. */
class JSPreferableLanguageChatContextPartProviderTest {
  /**
   * Every file gets the same content, "let a = 1;", so the cases differ only by name and the
   * language passed in.
   */
  private fun context(project: Project, folder: Path, name: String, language: Language): ChatCreationContext {
    val path = Files.writeString(folder.resolve(name), "let a = 1;\n")
    // The view provider is built with the given language instead of taking it from the file type,
    // and getPsi(language) returns the tree of that language.
    val viewProvider = SingleRootFileViewProvider(PsiManager.getInstance(project), LocalFileSystem.getInstance().findFileByNioFile(path)!!, true, language)
    return ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT, viewProvider.getPsi(language)!!)
  }

  @Test
  fun `a TypeScript file asks for TypeScript and a JavaScript file for JavaScript`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ChatContextProvider.EP_NAME.extensionList.filterIsInstance<JSPreferableLanguageChatContextPartProvider>().single()
    val item = runBlocking { provider.collect(project, context(project, folder, "a.ts", TypeScriptFileType.INSTANCE.language)) }.single()
    assertEquals("Prefer TypeScript language if the used language and toolset are not defined below or in the user messages", item.text)
    // Some registered identity extension has to map the item's identity to this provider's class;
    // firstNotNullOf throws if none does.
    assertEquals(JSPreferableLanguageChatContextPartProvider::class,
                 ChatContextItemIdentityExtension.EP.extensionList.firstNotNullOf { it.mapIdentityToClass()[item.identity] })
    assertEquals("Prefer JavaScript language if the used language and toolset are not defined below or in the user messages",
                 runBlocking { provider.collect(project, context(project, folder, "b.js", JavaScriptFileType.INSTANCE.language)) }.single().text)
  }

  @Test
  fun `a chat from a file of no web language gets no line`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ChatContextProvider.EP_NAME.extensionList.filterIsInstance<JSPreferableLanguageChatContextPartProvider>().single()
    // Only isApplicable is asked here; collect is never called for the plain-text context.
    assertFalse(provider.isApplicable(project, context(project, folder, "notes.txt", PlainTextLanguage.INSTANCE)))
  }
}
