/*
 * Checks the grammar-checker support for JavaScript: TextExtractor.findTextAt turns comments and
 * template literals into prose, and the problem filter registered for JavaScript chooses which
 * rule groups to ignore by text domain. Each test writes a small .js file into a temporary folder,
 * opens it in a project and takes PSI elements from it to pass to the extractor.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.grazie.text.ProblemFilter
import com.intellij.grazie.text.RuleGroup
import com.intellij.grazie.text.TextContent.TextDomain
import com.intellij.grazie.text.TextExtractor
import com.intellij.grazie.text.TextProblem
import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiComment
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

class JsTextExtractorTest {
  // The registered extractor gives the grammar checker one text for neighbouring line comments (a blank line
  // parts them), and a template literal's text parts with its substitution marked unknown.
  @Test
  fun `comments and template literals give their prose`(@TempDir folder: Path) {
    // Two adjacent line comments, a blank line, a lone comment, then a template with one
    // substitution; "first line" is followed by a trailing space.
    val text = "// first line \n// second line\n\n// apart\nlet s = `Hi \${name} there`;\n"
    val path = Files.writeString(folder.resolve("a.js"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // Passing every domain means no kind of text is left out of the search.
    val domains = TextDomain.values().toSet()
    // In document order, indexes 0 and 1 are the adjacent pair and index 2 is the lone comment.
    val comments = PsiTreeUtil.findChildrenOfType(file, PsiComment::class.java).toList()

    val joined = TextExtractor.findTextAt(comments[0], domains)!!
    assertEquals(TextDomain.COMMENTS, joined.domain)
    // The comment markers and the trailing space are stripped, and the two lines are joined with a
    // newline.
    assertEquals("first line\nsecond line", joined.toString())
    // The blank line separates the groups, so the third comment stands alone.
    assertEquals("apart", TextExtractor.findTextAt(comments[2], domains).toString())
    val template = TextExtractor.findTextAt(PsiTreeUtil.findChildOfType(file, JSLiteralExpression::class.java)!!, domains)!!
    // The substitution is left out of the text, so two spaces remain between Hi and there.
    assertEquals("Hi  there", template.toString())
    // Offset 3 is where the substitution sat, just after "Hi ": H is 0, i is 1 and the space is 2.
    assertEquals(listOf(3), template.unknownOffsets)
  }

  // The registered filter drops literal rules in string literals and casing rules in documentation only.
  @Test
  fun `literal and casing rules are ignored only in their domains`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("b.js"), "/* a comment */\nlet s = 'a literal';\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // The filter is looked up by language from the problemFilter extension point.
    val filter = LanguageExtension<ProblemFilter>("com.intellij.grazie.problemFilter").forLanguage(JavascriptLanguage.INSTANCE)
    val comment = TextExtractor.findTextAt(PsiTreeUtil.findChildOfType(file, PsiComment::class.java)!!, TextDomain.values().toSet())!!
    val literal = TextExtractor.findTextAt(PsiTreeUtil.findChildOfType(file, JSLiteralExpression::class.java)!!, TextDomain.values().toSet())!!

    assertEquals("a comment", comment.toString())
    // The same rule group is ignored in the literal but kept in the comment, so the choice depends
    // on the domain.
    assertTrue(filter.shouldIgnore(object : TextProblem(RuleGroup.SENTENCE_END_PUNCTUATION, literal) {}))
    assertFalse(filter.shouldIgnore(object : TextProblem(RuleGroup.SENTENCE_END_PUNCTUATION, comment) {}))
    // This plain block comment is not treated as documentation, so its casing problem is kept.
    assertFalse(filter.shouldIgnore(object : TextProblem(RuleGroup.SENTENCE_START_CASE, comment) {}))
  }
}
