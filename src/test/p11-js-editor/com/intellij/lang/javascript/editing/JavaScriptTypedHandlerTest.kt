package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JavaScriptTypedHandlerTest {
  // Characters typed through the registered handler as the host's typing does: the auto-popup check, the handler
  // before the character (which may take the typing over), the character itself, the handler after it
  @Test
  fun `typing in JavaScript pairs, steps over and converts as the handler's rules say`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), ""))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val handler = ExtensionPointName<TypedHandlerDelegate>("com.intellij.typedHandler").extensionList
      .filterIsInstance<JavaScriptTypedHandler>().single()
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val editor = PlainEditor(document, project, file, false)
    val psiFile = PsiManager.getInstance(project).findFile(file)!!

    fun type(text: String, c: Char): List<Result> {
      val caret = text.indexOf('|')
      WriteCommandAction.runWriteCommandAction(project, null, null, { document.setText(text.removeRange(caret, caret + 1)) })
      PsiDocumentManager.getInstance(project).commitDocument(document)
      editor.caretModel.moveToOffset(caret)
      val results = mutableListOf<Result>()
      WriteCommandAction.runWriteCommandAction(project, null, null, {
        results += handler.checkAutoPopup(c, project, editor, psiFile)
        results += handler.beforeCharTyped(c, project, editor, psiFile, file.fileType)
        if (results[1] != Result.STOP) {
          document.insertString(editor.caretModel.offset, c.toString())
          editor.caretModel.moveToOffset(editor.caretModel.offset + 1)
          PsiDocumentManager.getInstance(project).commitDocument(document)
          results += handler.charTyped(c, project, editor, psiFile)
        }
      })
      return results
    }
    fun state() = document.text.substring(0, editor.caretModel.offset) + "|" + document.text.substring(editor.caretModel.offset)

    // '.' after a name opens the member popup; in a string or a comment it does not
    assertEquals(Result.STOP, type("foo|;\n", '.')[0])
    assertEquals(Result.CONTINUE, type("x = \"ab|\";\n", '.')[0])
    assertEquals(Result.CONTINUE, type("// ab|\n", '.')[0])
    // ';' before a semicolon steps over it
    assertEquals(Result.STOP, type("foo()|;\n", ';')[1])
    assertEquals("foo();|\n", state())
    // '{' after '$' in a quoted string turns the string into a template with an empty interpolation
    assertEquals(Result.STOP, type("x = \"a \$|\" + b;\n", '{').last())
    assertEquals("x = `a \${|}\${b}`;\n", state())
    // numbers added before the string stay one sum in the template
    assertEquals(Result.STOP, type("x = 1 + 2 + \"a \$|\";\n", '{').last())
    assertEquals("x = `\${1 + 2}a \${|}`;\n", state())
  }
}
