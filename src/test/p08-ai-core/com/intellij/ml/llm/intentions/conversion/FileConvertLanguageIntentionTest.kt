/*
 * Converts a real Python file on disk into Kotlin through the file-conversion intention while a
 * mock answer stands in for the model. The registered intention is only checked for availability.
 * The per-language entry built here does the conversion. Completion is detected by the virtual
 * file's rename, because replacing the text and changing the extension happen asynchronously. The
 * final asserts check both the new name and the document text.
 */
package com.intellij.ml.llm.intentions.conversion

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.intentions.conversion.language.KotlinLang
import com.intellij.ml.llm.intentions.conversion.language.PythonLang
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** A whole file converted to another language: the answer's code replaces the text and the file takes the new extension. */
class FileConvertLanguageIntentionTest {
  /**
   * Polls every 10 ms for up to 30 seconds and returns quietly on timeout, so callers must assert
   * the condition afterwards.
   */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  @Test
  fun `with the mock flag a Python file becomes the answer's Kotlin code under the Kotlin extension`(@TempDir folder: Path) {
    val source = Files.writeString(folder.resolve("calc.py"), "def add(a, b):\n    return a + b\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!
    // Pins the text editor provider on the file, so the file is opened as plain text whatever
    // file-type support is loaded.
    virtualFile.putUserData(FileEditorProvider.KEY, TextEditorProvider.getInstance())
    val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    val editor = EditorFactory.getInstance().createEditor(document, project, virtualFile, false)
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    // the registered intention (its popup lists one conversion a language) is offered for a Python file
    val registered = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .single { it.javaClass.simpleName == "FileConvertIntention" }
    assertTrue(registered.isAvailable(project, editor, file))
    // the popup's entry for Kotlin; none converts a file into its own language
    val toKotlin = FileConvertLanguageIntentionWithoutIcon(KotlinLang)
    assertTrue(toKotlin.isAvailable(project, editor, file))
    // A Python-target entry is refused on a Python file, so no file is converted into its own
    // language.
    assertFalse(FileConvertLanguageIntentionWithoutIcon(PythonLang).isAvailable(project, editor, file))

    // The mock answer wraps the code in a fenced kotlin block with chatter before it. Only the
    // fenced code is expected in the document, and it is trimmed before comparing.
    withMockResponse("Here it is:\n```kotlin\nfun add(a: Int, b: Int) = a + b\n```\n") {
      toKotlin.invoke(project, editor, file)
      // The rename is the last visible effect, so waiting for "calc.kt" also covers the text
      // replacement asserted after the mock scope closes.
      waitFor { virtualFile.name == "calc.kt" }
    }
    assertEquals("calc.kt", virtualFile.name)
    assertEquals("fun add(a: Int, b: Int) = a + b", document.text.trim())
  }
}
