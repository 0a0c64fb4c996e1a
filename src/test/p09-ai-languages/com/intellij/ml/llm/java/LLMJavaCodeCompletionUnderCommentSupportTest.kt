/*
 * Checks what the Java comment-completion support sends for a comment. A comment inside a method
 * is sent with the whole method text, shifted left so the method starts at column 0. A comment
 * outside any method is sent alone. The method and both comments are hand-built elements whose
 * ranges are located in the file's real text.
 */
package com.intellij.ml.llm.java

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.core.LLMCodeCompletionUnderCommentSupportBean
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.psi.tree.IElementType
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path

class LLMJavaCodeCompletionUnderCommentSupportTest {
  @Test
  fun `a comment in a method is sent with the whole method moved to no indent, a comment outside any method alone`(@TempDir folder: Path) {
    val text = "class Calc {\n    // TODO: a field\n    int twice(int x) {\n        // TODO: double it\n        return 0;\n    }\n}\n"
    val path = Files.writeString(folder.resolve("Calc.java"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // No Java parser runs here: the method and the comments are laid over the file's text by hand.
    val methodText = text.substring(text.indexOf("int twice"), text.lastIndexOf("}\n}") + 1)
    // The method proxy answers its text and its range within the file's text, and names the file
    // as both its container and its parent.
    val method = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PsiMethod::class.java)) { _, m, _ ->
      when (m.name) {
        "getText" -> methodText
        "getTextRange" -> TextRange.from(text.indexOf(methodText), methodText.length)
        "getContainingFile", "getParent" -> file
        "getProject" -> project
        else -> null
      }
    } as PsiMethod
    // The comment's range is found from the first place its text occurs in the file, and its
    // parent is the one given.
    fun comment(commentText: String, parent: PsiElement) = object : PsiCommentImpl(IElementType("END_OF_LINE_COMMENT", JavaLanguage.INSTANCE), commentText) {
      override fun getParent(): PsiElement = parent
      override fun getContainingFile(): PsiFile = file
      override fun getProject() = project
      override fun getTextRange(): TextRange = TextRange.from(text.indexOf(commentText), commentText.length)
    }
    val support = LLMCodeCompletionUnderCommentSupportBean.forLanguage(JavaLanguage.INSTANCE)

    val inMethod = support.getContextInfo(comment("// TODO: double it", method))
    // Every line of the method loses four spaces: the comment goes from eight spaces to four and
    // the closing brace to none.
    assertEquals("int twice(int x) {\n    // TODO: double it\n    return 0;\n}", inMethod.internalText)
    // The indent is the four spaces where the method begins, not the comment's eight.
    assertEquals("    ", inMethod.indent)
    val inClass = support.getContextInfo(comment("// TODO: a field", file))
    assertEquals("// TODO: a field", inClass.displayText)
    // The class-level comment sits four spaces in, which gives the same indent.
    assertEquals("    ", inClass.indent)
  }
}
