package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import javax.swing.SwingUtilities

/**
 * HTML-to-JSX paste: HTML pasted into JSX code through the registered pre-processor is inserted as it is, then its
 * attributes get their JSX names; a component tag is left alone.
 */
class JSXCopyPasteTagProcessorTest {
  @Test
  fun `pasted HTML attributes get their JSX names`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("app.jsx"), "const a = 1;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(virtualFile)!!, project)
    val processor = ExtensionPointName<CopyPastePreProcessor>("com.intellij.copyPastePreProcessor").extensionList
      .single { it is JSXCopyPasteTagProcessor }

    fun paste(text: String): String {
      // the event thread waits while the text is inserted, as the conversion the paste starts on it runs after the insertion
      val inserted = CountDownLatch(1)
      SwingUtilities.invokeLater { inserted.await() }
      val offset = editor.document.textLength
      editor.caretModel.moveToOffset(offset)
      val pasted = processor.preprocessOnPaste(project, file, editor, text, null)
      WriteCommandAction.runWriteCommandAction(project, null, null, { editor.document.insertString(offset, pasted) })
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      inserted.countDown()
      repeat(5) { SwingUtilities.invokeAndWait {} }
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      return editor.document.text.replace(Regex(" +"), " ")
    }

    assertEquals("const a = 1;\n<label className=\"a\" htmlFor=\"b\"></label>", paste("<label class=\"a\" for=\"b\"></label>"))
    assertEquals("const a = 1;\n<label className=\"a\" htmlFor=\"b\"></label>\n<Foo class=\"c\"/>", paste("\n<Foo class=\"c\"/>"))
    // the attributes of a nested tag are renamed on that tag
    assertEquals("const a = 1;\n<label className=\"a\" htmlFor=\"b\"></label>\n<Foo class=\"c\"/>\n<div className=\"d\"><label htmlFor=\"e\"></label></div>",
                 paste("\n<div class=\"d\"><label for=\"e\"></label></div>"))
  }
}
