package com.intellij.lang.javascript.intentions

import com.intellij.codeInsight.intention.IntentionAction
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

class ES6AddExportDefaultIntentionTest {
  // Job 18: the registered intention is offered on a top-level function's name (not inside its body, nor in a module
  // that has a default export already) and makes the function the module's default export. The files are TypeScript:
  // a .js file here is plain JavaScript 1.5 (no language level picks ES6 for it), which has no export declarations.
  @Test
  fun `add export default turns a top-level function into the default export`(@TempDir folder: Path) {
    val text = "function foo() {\n  bar();\n}\n"
    val exported = "export default function foo() {\n  bar();\n}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val other = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("b.ts"), "function baz() {}\n$exported"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<ES6AddExportDefaultIntention>().single()
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val otherEditor = PlainEditor(FileDocumentManager.getInstance().getDocument(other)!!, project, other, false)

    editor.caretModel.moveToOffset(text.indexOf("bar"))
    val inBody = intention.isAvailable(project, editor, psiFile)
    otherEditor.caretModel.moveToOffset(1)
    val alreadyExported = intention.isAvailable(project, otherEditor, PsiManager.getInstance(project).findFile(other)!!)
    editor.caretModel.moveToOffset(text.indexOf("foo"))
    assertEquals(listOf(false, false, true), listOf(inBody, alreadyExported, intention.isAvailable(project, editor, psiFile)))

    intention.invoke(project, editor, psiFile)
    assertEquals(exported, psiFile.text)
  }
}
