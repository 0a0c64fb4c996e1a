/*
 * Checks GoIndentHelper.getIndent on a tree built by hand, with no Go parser. A BLOCK holds x, a
 * space, y, a line break with indentation, and z. The indent of z comes from the whitespace after
 * the break, and y, which is on the first line, gets none.
 */
package com.intellij.ml.llm.go.completion

import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.tree.IElementType
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoIndentHelperTest {
  private val word = IElementType("WORD", PlainTextLanguage.INSTANCE)

  @Test
  fun `a node after a line break is indented by the whitespace after the break, tabs to tab stops, and the first line by nothing`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The file is empty plain text named main.go and is passed to getIndent as the containing
    // file.
    val file = PsiFileFactory.getInstance(project).createFileFromText("main.go", PlainTextLanguage.INSTANCE, "")!!
    val block = CompositeElement(IElementType("BLOCK", PlainTextLanguage.INSTANCE))
    val first = LeafPsiElement(word, "x")
    val second = LeafPsiElement(word, "y")
    val third = LeafPsiElement(word, "z")
    // rawAddChildren links the nodes as siblings in this order without reparsing.
    listOf(first, PsiWhiteSpaceImpl(" "), second, PsiWhiteSpaceImpl("\n\t  "), third).forEach(block::rawAddChildren)

    // After the break come a tab and two spaces: the tab reaches column 4 and the spaces add 2,
    // giving 6.
    assertEquals(6, GoIndentHelper().getIndent(file, third))
    // Only a space precedes y, with no line break before it, so its indent is 0.
    assertEquals(0, GoIndentHelper().getIndent(file, second))
  }
}
