package com.intellij.aqua.runners.cypress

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

class CypressStacktraceFilter(project: Project, baseDir: VirtualFile?) : AbstractFileHyperlinkFilter(project, baseDir), DumbAware {
  override fun parse(line: String): List<FileHyperlinkRawData> {
    return FINDER.find(line)
  }

  class CypressStacktraceFinder : FileHyperlinkRawDataFinder {
    override fun find(line: String): List<FileHyperlinkRawData> {
      val startPrefixInd = line.indexOf(PREFIX)
      if (startPrefixInd >= 0 && isWhitespacePrefix(line, startPrefixInd)) {
        return PATTERN_FINDER.find(line)
      }
      return emptyList()
    }

    /**
     * The argument is the prefix's index, and every character before it must be whitespace; index
     * 0 gives an empty range and so returns true.
     */
    private fun isWhitespacePrefix(line: String, prefixLength: Int): Boolean {
      return (0 until prefixLength).all { line[it].isWhitespace() }
    }

    companion object {
      private val PATTERN_FINDER = PatternBasedFileHyperlinkRawDataFinder(
        PatternHyperlinkFormat(
          Pattern.compile("^\\s*at Context\\.eval \\(webpack:///\\./(.+?):(\\d+)(?::(\\d+))?\\)$"),
          false,
          true,
          PatternHyperlinkPart.PATH, PatternHyperlinkPart.LINE, PatternHyperlinkPart.COLUMN
        )
      )
    }
  }

  companion object {
    private const val PREFIX = "at Context.eval (webpack:///./"
    val FINDER = CypressStacktraceFinder()
  }
}
