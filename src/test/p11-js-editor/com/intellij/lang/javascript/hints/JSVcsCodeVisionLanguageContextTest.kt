/*
 * Checks which JavaScript functions get the code-author lens and how far its range reaches. The
 * test parses a file in which one function declaration contains a function expression passed as an
 * argument. It looks up the code-vision language context registered for JavaScript and asks it
 * about both functions.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.VcsCodeVisionCurlyBracketLanguageContext
import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSVcsCodeVisionLanguageContextTest {
  // The registered code-author context puts the lens on a function declaration (not on a function expression) and
  // takes its lines up to its closing curly bracket.
  @Test
  fun `the author lens sits on declarations and spans to the closing bracket`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("a.js"), "function f() {\n  g(function () {});\n}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val context = LanguageExtension<VcsCodeVisionCurlyBracketLanguageContext>("com.intellij.vcs.codeVisionLanguageContext")
      .forLanguage(JavascriptLanguage.INSTANCE)
    // findChildrenOfType returns them in document order, so the outer declaration comes first and
    // the argument expression second.
    val (declaration, expression) = PsiTreeUtil.findChildrenOfType(file, JSFunction::class.java).toList()

    assertTrue(context.isAccepted(declaration))
    assertFalse(context.isAccepted(expression))
    // The effective range runs from the start of the declaration to its closing bracket, which
    // here is the whole file text without its trailing newline.
    assertEquals(file.text.trimEnd(), context.computeEffectiveRange(declaration).substring(file.text))
  }
}
