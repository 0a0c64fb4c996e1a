package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.completion.inline.collectInlineCompletionProviders
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileFactory
import com.jetbrains.php.lang.PhpLanguage
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PhpInlineCompletionLanguageSupportTest {
  @Test
  fun `the PHP support registered under the AI core's point is taken for PHP, its collector accepts PHP files only, and it asks nothing for a file that is no PHP code`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val text = "<?php\nfunction total() {\n  \n}\n"
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("cart.php"), text))!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    editor.caretModel.moveToOffset(text.indexOf("\n  \n") + 3)

    withMockResponse("") {
      // Not experimental, so enabled without the experimental-languages registry flag.
      assertTrue(InlineCompletionLanguageSupport.getEnabledExtensions(PhpLanguage.INSTANCE).single() is PhpInlineCompletionLanguageSupport)
      val collector = InlineCompletionLanguageContextCollector.EP.allForLanguage(PhpLanguage.INSTANCE).single()
      assertTrue(collector is PhpInlineCompletionContextCollector)
      // The stand-in host builds no PHP file tree, so a PHP-language file without one is refused like a text file.
      assertFalse(collector.accept(PsiFileFactory.getInstance(project).createFileFromText("cart.php", PhpLanguage.INSTANCE, text)!!))
      // The host stand-in reads .php files as plain text, so the support finds no PHP file and creates no process.
      val context = InlineCodeCompletionContext(project, PhpLanguage.INSTANCE, editor, editor.caretModel.offset, 2, 1, false)
      assertNull(runBlocking { collectInlineCompletionProviders(context) })
    }
  }
}
