/*
 * Checks how FlowJSErrorsParser.parseFlowErrors turns a Flow JSON error report into annotation
 * results. The helper message renders one message part as JSON text, and output wraps three
 * entries in a report with a chosen flowVersion: an error with a reference comment and an extra
 * message, a warning in another file, and a plain string. The tests read what the parser returns
 * for a target file or for none. They check how the description, the zero-based positions and the
 * HTML tooltip are built, and what an old version or a cut-off errors array changes.
 */
package com.intellij.lang.javascript.flow

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FlowJSErrorsParserTest {
  private fun message(descr: String, type: String, path: String?, line: Int, column: Int, endColumn: Int): String {
    val location = if (path == null) "" else
      """, "path": "$path", "loc": {"source": "$path", "start": {"line": $line, "column": $column}, "end": {"line": $line, "column": $endColumn}}"""
    return """{"descr": "$descr", "type": "$type"$location}"""
  }

  private fun output(version: String): JsonObject = JsonParser.parseString("""
    {"flowVersion": "$version", "passed": false, "errors": [
      {"kind": "infer", "level": "error",
       "message": [${message("Cannot assign `1` to `x` because number <1> is incompatible with string <2>", "Blame", "/p/a.js", 3, 17, 17)},
                   ${message("References:", "Comment", null, 0, 0, 0)}],
       "extra": [{"message": [${message("number", "Comment", "/p/lib/b.js", 1, 5, 6)}]}]},
      {"kind": "infer", "level": "warning",
       "message": [${message("Unused suppression", "Blame", "/p/b.js", 1, 1, 2)}]},
      "not an error object"
    ]}""").asJsonObject

  @Test
  fun `errors of flow --json output become annotations of the target file only`() {
    val errors = FlowJSErrorsParser.parseFlowErrors("/p/a.js", "/p", output("0.210.0"))

    // Only the first entry lies in /p/a.js. The warning in /p/b.js and the string entry give
    // nothing for this target.
    assertEquals(1, errors.size)
    val error = errors[0] as JSLanguageServiceAnnotationResult
    // The parts' descr values are joined with ". ", so "…string <2>" and "References:" become one
    // sentence pair.
    assertEquals("Cannot assign `1` to `x` because number <1> is incompatible with string <2>. References:", error.description)
    assertEquals("error", error.category)
    assertEquals("/p/a.js", error.absoluteFilePath)
    assertEquals(2, error.line)
    assertEquals(16, error.column)
    assertEquals(17, error.endColumn)
    // details are HTML: escaped text, then the extra message with a link to its place relative to the base folder
    assertTrue(error.tooltipText!!.startsWith("Flow: Cannot assign `1` to `x` because number &lt;1&gt;"), error.tooltipText)
    assertTrue(error.tooltipText!!.endsWith("<br/><br/>number: <a href='#navigation_logical//p/lib/b.js:1:5'>lib/b.js:1</a>"), error.tooltipText)

    // With no target file, both the error and the warning are returned, and the string entry is
    // still dropped.
    assertEquals(2, FlowJSErrorsParser.parseFlowErrors(null, "/p", output("0.210.0")).size)
  }

  @Test
  fun `flow before 0_66 links the whole description, and a broken errors array keeps what was read`() {
    val error = FlowJSErrorsParser.parseFlowErrors("/p/a.js", "/p", output("0.65.0"))[0] as JSLanguageServiceAnnotationResult
    // Before 0.66 the description itself is wrapped in a link to the blame part's one-based start,
    // /p/a.js:3:17.
    assertTrue(error.tooltipText!!.startsWith("Flow: <a href='#navigation_logical//p/a.js:3:17'>Cannot assign"), error.tooltipText)

    // The second entry has a level but no message.
    val broken = JsonParser.parseString("""{"errors": [{"level": "error", "message": [${message("first", "Blame", "/p/a.js", 1, 1, 1)}]},
                                                {"level": "error"}]}""").asJsonObject
    // The entry without a message ends reading, but the result already read from "first" is still
    // returned.
    assertEquals(listOf("first"), FlowJSErrorsParser.parseFlowErrors("/p/a.js", "/p", broken).map { it.description })
  }
}
