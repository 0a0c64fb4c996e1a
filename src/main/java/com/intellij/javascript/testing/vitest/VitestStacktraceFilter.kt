/*
 * Turns Vitest stack trace lines in the console into clickable file links. The filter passes each
 * line to the shared FINDER. The finder first runs a cheap check that the line holds the "❯ "
 * pointer with only whitespace before it, and only then runs the two regular expressions that pull
 * out the path, line and optional column.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.filters.AbstractFileHyperlinkFilter
import com.intellij.execution.filters.FileHyperlinkRawData
import com.intellij.execution.filters.FileHyperlinkRawDataFinder
import com.intellij.execution.filters.PatternBasedFileHyperlinkRawDataFinder
import com.intellij.execution.filters.PatternHyperlinkFormat
import com.intellij.execution.filters.PatternHyperlinkPart
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.regex.Pattern

class VitestStacktraceFilter(project: Project, baseDir: VirtualFile?) : AbstractFileHyperlinkFilter(project, baseDir), DumbAware {

  override fun parse(line: String): List<FileHyperlinkRawData> {
    return FINDER.find(line)
  }

  class VitestStacktraceFinder : FileHyperlinkRawDataFinder {

    /**
     * The indexOf check lets most console lines skip the regex work; a line with no pointer gives
     * an empty list.
     */
    override fun find(line: String): List<FileHyperlinkRawData> {
      val startPrefixInd = line.indexOf(PREFIX)
      if (startPrefixInd >= 0 && isWhitespacePrefix(line, startPrefixInd)) {
        return PATTERN_FINDER.find(line)
      }
      return emptyList()
    }

    /**
     * The argument is the pointer's index, so this checks every character before the pointer; an
     * index of 0 gives true, yet the patterns still need at least one whitespace before "❯".
     */
    private fun isWhitespacePrefix(line: String, prefixLength: Int): Boolean {
      for (i in 0 until prefixLength) {
        if (!line[i].isWhitespace()) {
          return false
        }
      }
      return true
    }

    companion object {
      private val PATTERN_FINDER = PatternBasedFileHyperlinkRawDataFinder(
        *arrayOf(
          PatternHyperlinkFormat(
            Pattern.compile("^\\s+❯\\s+\\w+\\s(.+?):(\\d+)(?::(\\d+))?\\s*$"),
            false,
            false,
            PatternHyperlinkPart.PATH, PatternHyperlinkPart.LINE, PatternHyperlinkPart.COLUMN
          ),
          PatternHyperlinkFormat(
            Pattern.compile("^\\s+❯\\s+(.+?):(\\d+)(?::(\\d+))?\\s*$"),
            false,
            false,
            PatternHyperlinkPart.PATH, PatternHyperlinkPart.LINE, PatternHyperlinkPart.COLUMN
          )
        )
      )
    }
  }

  companion object {
    private const val F_POINTER = '❯'
    /**
     * The trailing space matters: a pointer with no space after it fails the prefix check.
     */
    private const val PREFIX = "$F_POINTER "

    val FINDER: VitestStacktraceFinder = VitestStacktraceFinder()
  }
}
