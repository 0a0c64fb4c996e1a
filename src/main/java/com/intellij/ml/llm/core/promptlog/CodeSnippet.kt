/*
 * Holds a piece of code with an optional path and language, and renders code as Markdown for
 * prompt logs. toString picks the output by formatting: AUTO and NONE return the raw code, and the
 * backtick modes wrap it through addMarkdown. In the companion, single-line code becomes inline
 * code and multi-line code becomes a fenced block. The fenced block may be preceded by a Source
 * link, built from the path made relative to a directory.
 */
package com.intellij.ml.llm.core.promptlog

import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage
import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Path

private const val TRIPLE_BACKTICKS = "```"

open class CodeSnippet(val code: String,
                       val path: String? = null,
                       val language: String? = null,
                       val pasteConvertLanguage: PasteConvertLanguage? = null,
                       val formatting : CodeSnippetFormatting = CodeSnippetFormatting.AUTO) {

  override fun toString(): String {
    return when (formatting) {
      CodeSnippetFormatting.AUTO -> code
      CodeSnippetFormatting.NONE -> code
      CodeSnippetFormatting.ADD_BACKTICKS -> addMarkdown(code)
      CodeSnippetFormatting.ADD_BACKTICKS_LANGUAGE -> addMarkdown(code, language)
    }
  }

  /**
   * lines must lie between zero and the snippet's line count, or subList throws. The copy keeps
   * only code, path and language, so its formatting reverts to AUTO.
   */
  fun trim(lines: Int): CodeSnippet {
    val codeTrimmed = code.lines().subList(0, lines).joinToString("\n")
    return CodeSnippet(codeTrimmed, path, language)
  }

  companion object {
    private val logger = Logger.getInstance(CodeSnippet::class.java)

    fun toMarkdownWithFormatting(code: String, dir: Path, path: String?, language: String? = null) : String {
      val pathRelative = getRelativePath(path, dir)
      val injectionCode = addMarkdown(code, language)
      val lines = code.split('\n').size
      // The Source link appears only for multi-line code whose path resolves, whereas the private
      // toMarkdown adds it for single lines too.
      return if (lines > 1 && pathRelative != null) {
        // Example: the relative path "../src/A.kt" shows as "src/A.kt", while the link target
        // stays "../src/A.kt".
        val pathTrimmed = pathRelative.trimStart('.', '/')
        "\n\n*Source:* [*${pathTrimmed}*]($pathRelative)" + injectionCode
      } else
        injectionCode
    }

    fun addMarkdown(code: String, language: String? = null): String {
      val lines = code.split('\n').size
      // Example: "  x = 1 " becomes `x = 1`, and empty code becomes two bare backticks. Longer
      // code gets a fence tagged with the language, after trailing whitespace and leading newlines
      // are removed.
      return if (lines == 1) {
        "`" + code.split('\n')[0].trim() + "`"
      } else {
        val codeTrimmed = code.trimEnd().trimStart('\n')
        val lang = language ?: ""
        "\n" + "$TRIPLE_BACKTICKS$lang" + "\n" + codeTrimmed + "\n" + TRIPLE_BACKTICKS
      }
    }

    fun toMarkdown(code: String, dir: Path, path: String?): String {
      return toMarkdown(code, getRelativePath(path, dir))
    }

    private fun getRelativePath(path: String?, dir: Path): String? {
      return path?.let {
        try {
          // Path.of and relativize throw IllegalArgumentException for malformed paths or paths
          // that cannot be related, such as one absolute and one relative. In that case the path
          // is logged and no link is made. Backslashes are turned into slashes so that links work
          // on Windows.
          val relativePath = dir.relativize(Path.of(it))
          relativePath.toString().replace("\\","/")
        } catch (e: IllegalArgumentException) {
          logger.warn("Invalid path: $it")
          null
        }
      }
    }

    private fun toMarkdown(code: String, pathRelative: String?): String {
      // Multi-line code goes through formatTripleBackticks, so fences already present in the code
      // are kept rather than doubled.
      val injectionCode = if (code.split('\n').size == 1) "`" + code.split('\n')[0].trim() + "`"
      else "\n" + formatTripleBackticks(code)
      return if (pathRelative != null) {
        val pathTrimmed = pathRelative.trimStart('.', '/')
        "\n\n*Source:* [*${pathTrimmed}*]($pathRelative)" + injectionCode
      } else
        injectionCode
    }

    private fun String.isWhitespaceOnly(): Boolean {
      // The match must cover the whole string, so an empty string counts as whitespace-only.
      val whitespacePattern = "[\\s\\r\\n]*"
      return Regex(whitespacePattern).matches(this)
    }

    /**
     * Ensures that the code is wrapped in triple backticks.
     *
     * Code without any triple backticks is wrapped in them. Text before the first
     * triple backticks that is not only whitespace gets opening backticks prepended,
     * and text after the last triple backticks that is not only whitespace gets
     * closing backticks appended; whitespace after the last backticks is dropped.
     *
     * Example:
     * ```
     * val x = 5
     * ```
     * Output:
     *   ```
     *   val x = 5
     *   ```
     */
    internal fun formatTripleBackticks(code: String): String {
      val firstTripleBackticks = code.indexOf(TRIPLE_BACKTICKS)
      if (firstTripleBackticks == -1) {
        return TRIPLE_BACKTICKS + "\n" + code.trimEnd().trimStart('\n') + "\n" + TRIPLE_BACKTICKS
      }
      // Example: "text\n```kt\nx\n```\n" has a non-blank prefix, so an opening fence is prepended.
      // The trailing "\n" after the last fence is then cut off, giving "```\ntext\n```kt\nx\n```".
      val beforeTripleBackticks = code.substring(0, firstTripleBackticks)
      val cleanedStartCode =
        if (beforeTripleBackticks.isWhitespaceOnly()) {
          code.substring(firstTripleBackticks)
        } else {
          // The entire code, prefix included, stays after the new opening fence.
          TRIPLE_BACKTICKS + "\n" + code.trimStart('\n')
        }
      val lastTripleBackticks = cleanedStartCode.lastIndexOf(TRIPLE_BACKTICKS)
      // The 3 is the fence length. When the code ends with a fence, the suffix is empty and counts
      // as whitespace.
      val afterTripleBackticks = cleanedStartCode.substring(lastTripleBackticks + 3)
      return if (afterTripleBackticks.isWhitespaceOnly()) {
        cleanedStartCode.substring(0, lastTripleBackticks + 3)
      }
      else {
        cleanedStartCode.trimEnd() + "\n" + TRIPLE_BACKTICKS
      }
    }
  }
}
