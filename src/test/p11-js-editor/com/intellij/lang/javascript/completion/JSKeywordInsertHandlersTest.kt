/*
 * Runs the insert handler that JSKeywordInsertHandlers gives for a keyword against a real editor
 * on a parsed JavaScript file, then checks the resulting text and caret. Each test writes the
 * file, takes the project from Launcher.run and opens an editor on the file's document. The insert
 * helper builds an InsertionContext starting at the keyword, with '\n' as the completion
 * character.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The insert handlers of completed keywords, on a parsed file in an editor.
 */
class JSKeywordInsertHandlersTest {
  @TempDir
  lateinit var folder: Path

  private fun open(text: String): Pair<PsiFile, Editor> {
    val path = Files.writeString(folder.resolve("a.js"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // The editor works on the PSI file's own document, so the handler's edits and the file being
    // inspected share one text.
    return file to EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, project, file.virtualFile, false)
  }

  /** Runs the keyword's handler as if the keyword was just inserted at start; returns the text with the caret as '|'. */
  private fun insert(file: PsiFile, editor: Editor, keyword: JSCompletionKeyword, start: Int): String {
    // The handler expects the caret right after the keyword, as a completed lookup leaves it; for
    // IF and RETURN the enum name has as many characters as the keyword.
    editor.caretModel.moveToOffset(start + keyword.name.length)
    JSKeywordInsertHandlers.getInsertHandlerForKeyword(keyword)!!
      .handleInsert(InsertionContext(editor, file, start, '\n'), LookupElementBuilder.create(keyword.name.lowercase()))
    val text = editor.document.text
    return text.substring(0, editor.caretModel.offset) + "|" + text.substring(editor.caretModel.offset)
  }

  @Test
  fun `if gets parentheses with the caret inside, by the code style`() {
    val (file, editor) = open("if\n")
    // IF becomes "if ()" with the caret between the parentheses.
    assertEquals("if (|)\n", insert(file, editor, JSCompletionKeyword.IF, 0))
  }

  @Test
  fun `return gets a space only where the function returns a value outside nested functions`() {
    val text = "function f(a) {\n  if (a) return 1;\n  return\n}\nfunction g() {\n  var h = function () { return 2; };\n  return\n}\n"
    val (file, editor) = open(text)
    // inF is the first bare "return\n}", in f; inG the last, in g. g is handled first because it
    // comes later in the text, so anything inserted there cannot move inF.
    val inF = text.indexOf("return\n}")
    val inG = text.lastIndexOf("return\n}")
    // the value returned by the nested function h does not count for g
    assertEquals("return|\n}\n", insert(file, editor, JSCompletionKeyword.RETURN, inG).substring(inG))
    // f returns 1 on another path, so its bare return gets a trailing space with the caret after
    // it; the text is cut before g's "() {" to compare only f's tail.
    assertEquals("return |\n}\nfunction g", insert(file, editor, JSCompletionKeyword.RETURN, inF).substring(inF).substringBefore("() {"))
  }
}
