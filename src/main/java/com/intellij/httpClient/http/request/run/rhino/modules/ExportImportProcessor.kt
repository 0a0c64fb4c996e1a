/*
 * Scans script text once, skipping strings and comments, and records each import and export
 * declaration as a descriptor while copying everything else into a script Rhino can run. process()
 * drives the scan, and parseImport and parseExport consume one declaration each and return where
 * copying resumes. These rely on shared helpers that skip spaces and read identifiers, quoted
 * paths and braced lists. Every recorded name keeps its offset in the original text so that errors
 * and later matching can point back to it. The descriptor lists and the output buffer are fields
 * filled by process(), so a second call on one instance would append to them again.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

import kotlin.ranges.IntRange

/**
 * The range is inclusive; an empty range such as 5..4 becomes append(value, 5, 5), which adds
 * nothing.
 */
private fun StringBuilder.appendRange(value: CharSequence, range: IntRange) {
  append(value, range.first, range.last + 1)
}

private fun String.at(offset: Int): PositionedString = PositionedString(this, offset)

/**
 * Splits a handler script or module into its `export` and `import` declarations and the plain
 * script Rhino can run: import statements are cut out, `export` keywords are dropped from the
 * declarations they mark, and `export { a as b }` lists only record names.
 */
class ExportImportProcessor(private val text: String) {
  // vanillaScript is the input with import statements removed and export syntax stripped or
  // rewritten.
  data class Result(val exports: List<ExportDescriptor>, val imports: List<ImportDescriptor>, val vanillaScript: String)

  private val exports = mutableListOf<ExportDescriptor>()
  private val imports = mutableListOf<ImportDescriptor>()
  private val out = StringBuilder()

  @Throws(ExportImportProcessingException::class)
  fun process(): Result {
    /**
     * copied marks the first character not yet written to out; position is the scan cursor, which
     * may run ahead of it.
     */
    var copied = 0
    var position = 0
    while (position < text.length) {
      val c = text[position]
      when {
        // Quoted text is skipped whole so that a keyword inside a string is never taken as a
        // declaration.
        c == '"' || c == '\'' || c == '`' -> position = skipString(position)
        text.startsWith("//", position) -> position = text.indexOf('\n', position).let { if (it == -1) text.length else it }
        // An unterminated block comment runs to the end of the text.
        text.startsWith("/*", position) -> position = text.indexOf("*/", position + 2).let { if (it == -1) text.length else it + 2 }
        // `import(` is a call expression, so it stays in the script.
        isKeywordAt("import", position) && !text.startsWith("import(", position) -> {
          out.appendRange(text, copied..position - 1)
          val end = parseImport(position + "import".length)
          // line breaks are kept so that line numbers of the rest of the script stay the same
          out.append(text.substring(position, end).filter { it == '\n' })
          position = end
          copied = end
        }
        isKeywordAt("export", position) -> {
          // Text before the keyword is flushed. The export branch then resumes copying at the
          // returned offset, so for a declaration only `export` is dropped.
          out.appendRange(text, copied..position - 1)
          val end = parseExport(position + "export".length)
          copied = end
          position = end
        }
        else -> position++
      }
    }
    /**
     * Copies the tail after the last declaration; when copied equals the text length, this adds
     * nothing.
     */
    out.appendRange(text, copied..text.length - 1)
    return Result(exports, imports, out.toString())
  }

  // A whole-word match: for example `reimport`, `importer` and `obj.import` are all rejected by
  // the checks on the neighbouring characters.
  private fun isKeywordAt(keyword: String, position: Int): Boolean =
    text.startsWith(keyword, position) &&
    (position == 0 || !isIdentifierPart(text[position - 1]) && text[position - 1] != '.') &&
    (position + keyword.length >= text.length || !isIdentifierPart(text[position + keyword.length]))

  private fun isIdentifierPart(c: Char): Boolean = c.isLetterOrDigit() || c == '_' || c == '$'

  // Returns the index just past the closing quote, and a backslash skips the character after it.
  // For an unterminated string the result is one past the text length, which ends the scan loop.
  private fun skipString(start: Int): Int {
    val quote = text[start]
    var position = start + 1
    while (position < text.length && text[position] != quote) {
      if (text[position] == '\\') position++
      position++
    }
    return position + 1
  }

  private fun skipSpaces(start: Int): Int {
    var position = start
    while (position < text.length && text[position].isWhitespace()) position++
    return position
  }

  // Leading whitespace is skipped, and the returned offset is where the name itself starts. It
  // throws if no identifier character follows.
  private fun readIdentifier(start: Int): PositionedString {
    val begin = skipSpaces(start)
    var position = begin
    while (position < text.length && isIdentifierPart(text[position])) position++
    if (position == begin) throw error(begin, "identifier")
    return text.substring(begin, position).at(begin)
  }

  // Only single or double quotes are accepted. The value excludes the quotes and its offset is the
  // first character inside them; for example ` 'a.js'` gives "a.js" at offset 2.
  private fun readStringLiteral(start: Int): PositionedString {
    val begin = skipSpaces(start)
    if (begin >= text.length || (text[begin] != '"' && text[begin] != '\'')) throw error(begin, "module path")
    val end = skipString(begin)
    return text.substring(begin + 1, end - 1).at(begin + 1)
  }

  private fun expect(start: Int, token: String): Int {
    val position = skipSpaces(start)
    if (!text.startsWith(token, position)) throw error(position, "'$token'")
    return position + token.length
  }

  private fun error(offset: Int, expected: String): ExportImportProcessingException =
    ExportImportProcessingException(offset, "$expected expected")

  // Without a semicolon it returns start itself, not the skipped position, so the whitespace stays
  // in the copied output.
  private fun skipSemicolon(start: Int): Int {
    val position = skipSpaces(start)
    return if (position < text.length && text[position] == ';') position + 1 else start
  }

  /** `{ a, b as c }` after the opening brace; returns the end offset. */
  private fun readList(start: Int, item: (PositionedString, PositionedString) -> Unit): Int {
    var position = expect(start, "{")
    while (true) {
      position = skipSpaces(position)
      if (position < text.length && text[position] == '}') return position + 1
      val name = readIdentifier(position)
      position = skipSpaces(name.offset + name.value.length)
      var alias = name
      // isKeywordAt keeps a name such as `aside` from being read as `as`.
      if (isKeywordAt("as", position)) {
        alias = readIdentifier(position + 2)
        position = skipSpaces(alias.offset + alias.value.length)
      }
      item(name, alias)
      if (position < text.length && text[position] == ',') position++
      else return expect(position, "}")
    }
  }

  // Accepts the forms `'path'`, `* as ns`, `def`, `def, * as ns` and `def, { ... }`, or a braced
  // list alone, each followed by `from 'path'` except the first. It returns the offset after the
  // statement and its optional semicolon.
  private fun parseImport(start: Int): Int {
    val builder = ImportDescriptorBuilder()
    var position = skipSpaces(start)
    if (position < text.length && (text[position] == '"' || text[position] == '\'')) {
      builder.from = readStringLiteral(position)
      imports += builder.build()
      // A bare import only records the path; skipString starts at the quote to find the end of the
      // literal.
      return skipSemicolon(skipString(skipSpaces(position)))
    }
    if (position < text.length && text[position] == '*') {
      position = expect(position + 1, "as")
      val namespace = readIdentifier(position)
      builder.namespace = namespace
      position = namespace.offset + namespace.value.length
    }
    else if (position < text.length && text[position] != '{') {
      val defaultName = readIdentifier(position)
      builder.defaultName = defaultName
      position = skipSpaces(defaultName.offset + defaultName.value.length)
      // After a comma, a brace list is handled by the common check below.
      if (position < text.length && text[position] == ',') {
        position = skipSpaces(position + 1)
        if (position < text.length && text[position] == '*') {
          position = expect(position + 1, "as")
          val namespace = readIdentifier(position)
          builder.namespace = namespace
          position = namespace.offset + namespace.value.length
        }
      }
    }
    position = skipSpaces(position)
    if (position < text.length && text[position] == '{') {
      position = readList(position) { name, alias -> builder.itemDescriptors += ImportItemDescriptor(name, alias) }
    }
    position = skipSpaces(position)
    if (!isKeywordAt("from", position)) throw error(position, "'from'")
    val from = readStringLiteral(position + "from".length)
    builder.from = from
    imports += builder.build()
    // from.offset - 1 is the opening quote, so skipString lands just after the closing quote.
    return skipSemicolon(skipString(from.offset - 1))
  }

  // Returns where copying resumes: the end of a list, which is dropped, or the start of the
  // declaration, which is kept.
  private fun parseExport(start: Int): Int {
    val position = skipSpaces(start)
    if (position < text.length && text[position] == '{') {
      // `export { f as default }` records runtime name f and export name default, and marks it as
      // the default export.
      val end = readList(position) { name, alias -> exports += ExportDescriptor(name, alias, isDefault = alias.value == "default") }
      return skipSemicolon(end)
    }
    if (isKeywordAt("default", position)) {
      val afterDefault = skipSpaces(position + "default".length)
      for (keyword in listOf("function", "class")) {
        if (isKeywordAt(keyword, afterDefault)) {
          val afterKeyword = skipSpaces(afterDefault + keyword.length).let { if (keyword == "function" && it < text.length && text[it] == '*') skipSpaces(it + 1) else it }
          // A named function or class keeps its declaration by returning afterDefault. An
          // anonymous one falls through to the expression case.
          if (afterKeyword < text.length && isIdentifierPart(text[afterKeyword])) {
            val name = readIdentifier(afterKeyword)
            exports += ExportDescriptor(name, name, isDefault = true)
            return afterDefault
          }
        }
      }
      // an expression: it is kept in a variable the default export refers to
      val name = DEFAULT_EXPORT_VARIABLE.at(position)
      exports += ExportDescriptor(name, "default".at(position), isDefault = true)
      out.append("var ").append(DEFAULT_EXPORT_VARIABLE).append(" =")
      return position + "default".length
    }
    for (keyword in listOf("function", "class", "const", "let", "var", "async")) {
      if (isKeywordAt(keyword, position)) {
        var afterKeyword = skipSpaces(position + keyword.length)
        // `async` must be followed by `function`; otherwise expect throws.
        if (keyword == "async") afterKeyword = skipSpaces(expect(afterKeyword, "function"))
        if (afterKeyword < text.length && text[afterKeyword] == '*') afterKeyword = skipSpaces(afterKeyword + 1)
        val name = readIdentifier(afterKeyword)
        exports += ExportDescriptor(name)
        // Returning the keyword position drops only `export` and leaves the declaration in the
        // script.
        return position
      }
    }
    // Any other form, such as `export * from`, ends processing with an error.
    throw error(position, "declaration")
  }

  companion object {
    private const val DEFAULT_EXPORT_VARIABLE = "__default_export__"
  }
}
