/*
 * Checks the registered ".log" postfix template on a small JavaScript file. The template is looked
 * up among all providers by its key and applied through an editor over the file's document. The
 * assertion on the document text shows the edit it makes.
 */
package com.intellij.lang.javascript.template.postfix

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSLogPostfixTemplateTest {
  // The registered provider's ".log" template wraps the whole expression statement before the caret in
  // console.log and ends the statement; the bare word console is not offered one.
  @Test
  fun `log postfix template wraps the statement in console log`(@TempDir folder: Path) {
    val text = "let a = {b: 1};\nconsole\na.b\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val template = ExtensionPointName<PostfixTemplateProvider>("com.intellij.codeInsight.template.postfixTemplateProvider")
      .extensionList.flatMap { it.templates }.single { it.key == ".log" }
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    // The template expands through this editor, so the caret must be placed before expand.
    val editor = PlainEditor(document, project, file, false)

    val consoleOffset = text.indexOf("console")
    // Adding 7, the length of "console", puts the caret right after the bare word.
    assertEquals(false, template.isApplicable(psiFile.findElementAt(consoleOffset)!!, document, consoleOffset + 7))
    // The first "b\n" in the text is the end of "a.b"; offset + 1 is the end of that line.
    val offset = text.indexOf("b\n")
    val context = psiFile.findElementAt(offset)!!
    assertEquals(true, template.isApplicable(context, document, offset + 1))
    editor.caretModel.moveToOffset(offset + 1)
    template.expand(context, editor)
    assertEquals("let a = {b: 1};\nconsole\nconsole.log(a.b);\n", document.text)
  }
}
