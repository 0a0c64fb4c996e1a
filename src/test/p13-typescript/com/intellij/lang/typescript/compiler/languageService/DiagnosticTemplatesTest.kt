/*
 * Tests for DiagnosticTemplatesMemoryCache, DiagnosticTemplateParser and
 * DiagnosticMessageParserRemoveQuotesAndLastDotClosure. The cache is built from a loader lambda
 * that yields code-to-template pairs, and it is queried with either GetByCode or SearchByMessage
 * for a file path. The parser splits one template into TemplateFragment values. The closure cleans
 * Fragment lists through the sequence builder. Parser results are compared by mapping each
 * fragment to its plain text, or to null for a code part, so one list shows both the order and the
 * split.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.typescript.compiler.languageService.DiagnosticTemplatesMemoryCache.GetByCode
import com.intellij.lang.typescript.compiler.languageService.DiagnosticTemplatesMemoryCache.SearchByMessage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Path

class DiagnosticTemplatesTest {
  /**
   * Each cache here reads these three pairs, except the logographic test. {0} and {1} mark the
   * places where a message holds code.
   */
  private val templates = listOf(
    2322 to "Type '{0}' is not assignable to type '{1}'.",
    2304 to "Cannot find name '{0}'.",
    2339 to "Property '{0}' does not exist on type '{1}'.",
  )

  @Test
  fun `a diagnostic message finds its template and the template splits into text and code`() {
    val cache = DiagnosticTemplatesMemoryCache { templates.asSequence() }
    val file = Path.of("en.json")

    assertEquals(listOf("Cannot find name '{0}'."), cache.getTemplates(file, GetByCode(2304)))
    // The message has concrete types where the template has placeholders, so the search has to
    // match on the surrounding text rather than on the whole string.
    val found = cache.getTemplates(file, SearchByMessage("Type 'string' is not assignable to type 'number'."))
    assertEquals("Type '{0}' is not assignable to type '{1}'.", found.first())

    val fragments = DiagnosticTemplateParser.parse(found.first()).toList()
    // The expected list has five fragments. Plain text surrounds two code parts, one for each
    // placeholder.
    assertEquals(listOf("Type '", null, "' is not assignable to type '", null, "'."),
                 fragments.map { (it as? TemplateFragment.PlainText)?.text })
  }

  @Test
  fun `the cache reads a file once and rebuilds for another file`() {
    var reads = 0
    // The loader counts its own calls, which is how the test sees whether the cache reloaded.
    val cache = DiagnosticTemplatesMemoryCache { reads++; templates.asSequence() }
    cache.getTemplates(Path.of("a.json"), GetByCode(2322))
    cache.getTemplates(Path.of("a.json"), GetByCode(2339))
    // The second lookup on the same path, with a different code, is answered without calling the
    // loader again.
    assertEquals(1, reads)
    // A different path makes the cache call the loader a second time.
    cache.getTemplates(Path.of("b.json"), GetByCode(2322))
    assertEquals(2, reads)
  }

  @Test
  fun `unknown codes give nothing and searches stop at maxResults`() {
    val cache = DiagnosticTemplatesMemoryCache { templates.asSequence() }
    // Code 1 has no template, so the result is an empty list rather than an error.
    assertEquals(emptyList<String>(), cache.getTemplates(Path.of("a.json"), GetByCode(1)))
    // "type name" shares words with more than one template, and maxResults = 1 cuts the result to
    // a single entry.
    assertEquals(1, cache.getTemplates(Path.of("a.json"), SearchByMessage("type name", maxResults = 1)).size)
  }

  @Test
  fun `logographic templates are searched by adjacent letters`() {
    // 300 distinct letters switch the index to two-letter groups
    val alphabet = (0 until 300).map { Char(0x4E00 + it) }.joinToString("")
    // Template 2 wraps its placeholder in two letters on each side. The message keeps those pairs
    // around other text, and the test expects template 2 to rank first.
    val cache = DiagnosticTemplatesMemoryCache {
      sequenceOf(1 to alphabet, 2 to "\u4E00\u4E01{0}\u4E02\u4E03")
    }
    val found = cache.getTemplates(Path.of("zh.json"), SearchByMessage("\u4E00\u4E01 x \u4E02\u4E03"))
    assertEquals("\u4E00\u4E01{0}\u4E02\u4E03", found.first())
  }

  @Test
  fun `adjacent code parts merge and plain text between them is kept only when not trivial`() {
    // The two placeholders joined by "." come back as a single code fragment, so "Use {0}.{1}
    // here" yields three fragments.
    val merged = DiagnosticTemplateParser.parse("Use {0}.{1} here").toList()
    assertEquals(listOf("Use ", null, " here"), merged.map { (it as? TemplateFragment.PlainText)?.text })

    // only ten code parts are cut out, the rest stays plain text
    val many = ('a'..'l').joinToString(" ") { "'$it'" }
    // The input has twelve quoted letters, 'a' through 'l'. Only the first ten become Code
    // fragments.
    val parts = DiagnosticTemplateParser.parse(many).toList()
    assertEquals(10, parts.count { it === TemplateFragment.Code })
    // After the tenth code part ('j'), the rest of the input is its closing quote followed by "
    // 'k' 'l'". This shows that the quotes stay in plain text while the letters become code.
    assertEquals("' 'k' 'l'", (parts.last() as TemplateFragment.PlainText).text)
  }

  @Test
  fun `quotes around code and a final dot after code are removed`() {
    val fragments = listOf(Fragment.PlainText("Cannot find name '"), Fragment.Code("foo"), Fragment.PlainText("' here"))
    // The closure is run by the sequence builder, so it yields the cleaned fragments lazily.
    val cleaned = sequence(DiagnosticMessageParserRemoveQuotesAndLastDotClosure(fragments)).toList()
    assertEquals(listOf(Fragment.PlainText("Cannot find name "), Fragment.Code("foo"), Fragment.PlainText(" here")), cleaned)

    val withDot = listOf(Fragment.PlainText("Type '"), Fragment.Code("A"), Fragment.PlainText("'"), Fragment.Code("B"),
                         Fragment.PlainText("."))
    val cleanedDot = sequence(DiagnosticMessageParserRemoveQuotesAndLastDotClosure(withDot)).toList()
    // The quote between A and B is left as an empty PlainText rather than removed. The trailing
    // "." fragment after the last code part disappears entirely.
    assertEquals(listOf(Fragment.PlainText("Type "), Fragment.Code("A"), Fragment.PlainText(""), Fragment.Code("B")), cleanedDot)
  }
}
