package com.intellij.lang.javascript.intentions

import com.intellij.openapi.editor.actions.lists.JoinOrSplit
import com.intellij.openapi.editor.actions.lists.ListSplitJoinContext
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSListSplitJoinContextTest {
  /** What the host's split and join intentions do with the context the language registers: apply its replacements to the document. */
  private fun apply(file: PsiFile, offset: Int, mode: JoinOrSplit): Boolean {
    val context = ListSplitJoinContext.EXTENSION.forLanguage(file.language)
    val data = context.extractData(file.findElementAt(offset)!!) ?: return false
    if (!context.isAvailable(data, mode)) return false
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file)!!
    val replacements = if (mode == JoinOrSplit.SPLIT) context.getReplacementsForSplitting(data) else context.getReplacementsForJoining(data)
    for ((range, text) in replacements.reversed()) document.replaceString(range.startOffset, range.endOffset, text)
    PsiDocumentManager.getInstance(file.project).commitDocument(document)
    return true
  }

  // The registered context puts a call's arguments on separate lines and back on one line; the first enclosing
  // list in its order wins (the call's arguments over an array among them), and an empty list gives way to the next one.
  @Test
  fun `split and join a call's arguments`(@TempDir folder: Path) {
    val text = "foo(a, [1, 2], c);\nbar([x, f()]);\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    assertTrue(ListSplitJoinContext.EXTENSION.forLanguage(psiFile.language) is JSListSplitJoinContext)

    assertTrue(apply(psiFile, text.indexOf("1"), JoinOrSplit.SPLIT))
    val split = "foo(\na,\n[1, 2],\nc\n);\nbar([x, f()]);\n"
    assertEquals(split, psiFile.text)
    assertFalse(apply(psiFile, split.indexOf("c"), JoinOrSplit.SPLIT))
    assertTrue(apply(psiFile, split.indexOf("f()") + 2, JoinOrSplit.SPLIT))
    assertTrue(apply(psiFile, split.indexOf("a,"), JoinOrSplit.JOIN))
    assertEquals("foo(a, [1, 2], c);\nbar([\nx,\nf()\n]);\n", FileDocumentManager.getInstance().getDocument(file)!!.text)
  }
}
