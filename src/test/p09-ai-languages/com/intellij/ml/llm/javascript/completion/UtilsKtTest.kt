/*
 * Checks adjustIndent on completion text against an editor whose caret sits on a line indented by
 * one tab and two spaces.
 */
package com.intellij.ml.llm.javascript.completion

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class UtilsKtTest {
  @Test
  fun `continuation lines of a completion take the caret line's indent with tabs expanded, a single line is kept`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val path = Files.writeString(folder.resolve("main.js"), "function f() {\n\t  x\n}\n")
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // "function f() {\n" takes 15 characters and the tab and two spaces take 3 more, so offset 18
    // is just before x.
    editor.caretModel.moveToOffset(18)

    assertEquals("a\tb", "a\tb".adjustIndent(editor))
    // Continuation lines get six spaces, the tab expanded to four plus two; the second line's own
    // tab becomes four more spaces after them.
    assertEquals("a\n      " + "    b\n      c", "a\n\tb\nc".adjustIndent(editor))
  }
}
