package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSInspectionSuppressorTest {
  // The registered suppressor reads noinspection comments: one before a statement suppresses the ids it
  // lists in that statement only, one at the top of the file in the whole file, and ALL suppresses every id.
  @Test
  fun `noinspection comments suppress the listed inspections where they stand`(@TempDir folder: Path) {
    // The comment before var a follows only a header comment, so it sits at the top of the file;
    // the one inside f lists two ids for x =+ 1; the block comment before z uses ALL.
    val text = "// header\n//noinspection JSUnusedLocalSymbols\nvar a = 1;\n" +
               "function f() {\n  // noinspection JSSuspiciousEqPlus, JSJQueryEfficiency\n  x =+ 1;\n  y =+ 2;\n" +
               "  /* noinspection ALL */\n  z =+ 3;\n}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val suppressor = LanguageExtension<InspectionSuppressor>("com.intellij.lang.inspectionSuppressor").forLanguage(psiFile.language)
    // findElementAt gives the leaf token at the first occurrence of the text, so each check starts
    // from that statement's first token.
    fun suppressed(at: String, id: String) = suppressor.isSuppressedFor(psiFile.findElementAt(text.indexOf(at))!!, id)

    // In order: both listed ids hold at x; the file-level id holds at y; JSSuspiciousEqPlus from
    // the comment before x does not reach y; an unlisted id is not suppressed at x, but ALL
    // suppresses it at z.
    assertEquals(listOf(true, true, true, false, false, true),
                 listOf(suppressed("x =+", "JSSuspiciousEqPlus"), suppressed("x =+", "JSJQueryEfficiency"),
                        suppressed("y =+", "JSUnusedLocalSymbols"), suppressed("y =+", "JSSuspiciousEqPlus"),
                        suppressed("x =+", "JSSuspiciousNameCombination"), suppressed("z =+", "JSSuspiciousNameCombination")))
    // Two actions are offered for a statement inside a function, the statement action first and
    // then the file action.
    assertEquals(listOf("Suppress for statement", "Suppress for file"),
                 suppressor.getSuppressActions(psiFile.findElementAt(text.indexOf("x =+")), "JSSuspiciousEqPlus").map { it.name })
  }

  // a file-level suppression comment goes on a line of its own before the code that starts the file
  @Test
  fun `a file suppression comment keeps the first statement`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), "x =+ 1;\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    // The fix edits the PSI, so it runs inside a write command.
    WriteCommandAction.runWriteCommandAction(project, null, null, {
      JSSuppressByCommentFix.suppressByComment(project, psiFile.findElementAt(0)!!, psiFile, "noinspection JSSuspiciousEqPlus")
    })
    // The comment is put on its own line at offset 0, ahead of the existing statement.
    assertEquals("// noinspection JSSuspiciousEqPlus\nx =+ 1;\n", psiFile.text)
    // The statement still parses whole, so the inserted comment did not become part of it.
    assertEquals("x =+ 1;", PsiTreeUtil.findChildOfType(psiFile, JSExpressionStatement::class.java)?.text)
  }
}
