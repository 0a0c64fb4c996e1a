/*
 * Exercises UI test generation for a web page. A context builder turns stored DOM elements into
 * prompt messages, and an internal action streams a model answer into the selected editor. Each
 * test opens page.spec.ts in a text editor, makes sure a language with id TypeScript exists, and
 * builds an event whose data context answers only the project and the element storage. Inside
 * withMockResponse the inserted text is expected to equal the mock answer. The document is polled
 * until it changes or ten seconds pass.
 */
package com.intellij.ml.llm.uiTestGeneration

import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.aqua.frameworks.core.completion.ImportantElementsStorage
import com.intellij.aqua.wi.browser.interop.DomElement
import com.intellij.lang.Language
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GenerateTestForPageActionTest {
  @Test
  fun `with the mock flag the page's test streams into the selected editor, the prompt naming each located element once`(@TempDir folder: Path) {
    // The file already holds a line, and the generated test is expected after it.
    val spec = Files.writeString(folder.resolve("page.spec.ts"), "// page\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val specFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(spec)!!
    // Forces a text editor for the spec file, so the selectedTextEditor!! below finds one.
    specFile.putUserData(FileEditorProvider.KEY, TextEditorProvider.getInstance())
    FileEditorManager.getInstance(project).openFile(specFile, true)
    // the JavaScript parts' TypeScript dialect where they are built, else a language of that id for this run
    runCatching { Class.forName("com.intellij.lang.javascript.JavaScriptSupportLoader") }
    val typeScript = Language.findLanguageByID("TypeScript") ?: object : Language("TypeScript") {}
    // Three elements: one with an id, one with no attributes, and one with a class containing a
    // space. Only the attribute-less one is expected to drop out of the prompt.
    val storage = ImportantElementsStorage(listOf(DomElement("button", mapOf("id" to "sign-in"), "Sign in"),
                                                  DomElement("div", emptyMap(), "no locator"),
                                                  DomElement("a", mapOf("class" to "sign in"), "Sign in")))

    val builder = UITestGenerationContextBuilder(project, storage, typeScript)
    // LLMChat.build takes a non-suspending block, so runBlocking is needed to call the suspending
    // builder inside it.
    val chat = LLMChat.build { runBlocking { with(builder) { buildWebPageContextAsync() } } }
    // Both located elements have the text 'Sign in', so their names become signIn and signIn2. The
    // id gives #sign-in, and the class 'sign in' becomes a.sign.in, with one class selector per
    // space-separated part.
    assertEquals(listOf("You have a webpage that contains",
                        "* element \"signIn\" with CSS locator `#sign-in`",
                        "* element \"signIn2\" with CSS locator `a.sign.in`"), chat.messages.map { it.content })

    val action = ActionManager.getInstance().getAction("AIAssistant.Internal.GenerateTestForPage")
    // Only the project and the element storage are answered; every other key, including the
    // editor, gives null.
    val event = AnActionEvent.createFromDataContext("test", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        ImportantElementsStorage.KEY.name -> storage
        else -> null
      }
    })
    action.update(event)
    // update leaves the action disabled for this event, yet actionPerformed is called directly
    // below and still writes the test.
    assertFalse(event.presentation.isEnabled)
    val document = FileEditorManager.getInstance(project).selectedTextEditor!!.document
    withMockResponse("test('signs in', async () => {});\n") {
      action.actionPerformed(event)
      val deadline = System.currentTimeMillis() + 10_000
      // Streaming is asynchronous, so the document is polled every 50 ms until it differs from its
      // original text or 10 s pass.
      while (document.text == "// page\n" && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }
    assertEquals("// page\ntest('signs in', async () => {});\n", document.text)
  }

  @Test
  fun `with the mock flag the test streams into an empty selected file`(@TempDir folder: Path) {
    // An empty file covers insertion when there is no existing text to follow.
    val spec = Files.writeString(folder.resolve("page.spec.ts"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val specFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(spec)!!
    specFile.putUserData(FileEditorProvider.KEY, TextEditorProvider.getInstance())
    FileEditorManager.getInstance(project).openFile(specFile, true)
    runCatching { Class.forName("com.intellij.lang.javascript.JavaScriptSupportLoader") }
    // Same TypeScript lookup as in the first test; the value is not kept.
    Language.findLanguageByID("TypeScript") ?: object : Language("TypeScript") {}
    val storage = ImportantElementsStorage(listOf(DomElement("button", mapOf("id" to "sign-in"), "Sign in")))
    // No update call here: actionPerformed runs on the event directly.
    val event = AnActionEvent.createFromDataContext("test", null, DataContext { id ->
      if (id == CommonDataKeys.PROJECT.name) project else if (id == ImportantElementsStorage.KEY.name) storage else null
    })
    val document = FileEditorManager.getInstance(project).selectedTextEditor!!.document
    withMockResponse("test('signs in', async () => {});\n") {
      ActionManager.getInstance().getAction("AIAssistant.Internal.GenerateTestForPage").actionPerformed(event)
      val deadline = System.currentTimeMillis() + 10_000
      // Polls every 50 ms until any text arrives or 10 s pass.
      while (document.text.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }
    assertEquals("test('signs in', async () => {});\n", document.text)
  }
}
