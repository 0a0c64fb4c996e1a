/*
 * Writes wrapped lines into a shared builder, with words joined by spaces and lines by newlines.
 */
package com.intellij.uml.export

internal class BaseDiagramExporterWrapLinesAtClosure1x1(private val target: StringBuilder) : (List<List<String>>) -> CharSequence {
  override fun invoke(wrappedLines: List<List<String>>): CharSequence {
    // The transform appends the words itself and returns "", so only separators come from the
    // outer join: [["a","b"],["c"]] gives "a b\nc".
    wrappedLines.joinTo(target, "\n") { words ->
      words.joinTo(target, " ")
      ""
    }
    // The result lives in target; the returned value is always empty.
    return ""
  }
}
