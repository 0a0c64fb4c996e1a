/*
 * Turns lines of HTTP client console output into file hyperlinks by finding an error that names a
 * position as path:line:column. parse asks getErrorInformation, which tries a URI-error extractor
 * and then an SSL-error extractor and keeps the first non-null result. Both extractors run their
 * regex over a bombed char sequence limited by REG_EXP_TIMEOUT, treat a timeout as no match, and
 * convert line and column to zero-based. Only the position becomes a link; the message is kept for
 * other callers of getErrorInformation.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.filters.AbstractFileHyperlinkFilter
import com.intellij.execution.filters.FileHyperlinkRawData
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class HttpRequestErrorFileFilter(project: Project) : AbstractFileHyperlinkFilter(project, BASE_DIR) {
  override fun parse(line: String): List<FileHyperlinkRawData> {
    val errorInformation = getErrorInformation(line)
    // Yields an empty list when neither extractor matched, so the line gets no hyperlink.
    return listOfNotNull(errorInformation?.position)
  }

  /**
   * Order decides priority: when both extractors would match a line, the URI result wins.
   */
  private val errorExtractors: List<ErrorInformationExtractor> = listOf(UriErrorExtractor(), SslErrorExtractor())

  fun getErrorInformation(line: String): ErrorInformation? {
    return errorExtractors.firstNotNullOfOrNull { it.extractError(line) }
  }

  interface ErrorInformationExtractor {
    fun extractError(line: String): ErrorInformation?
  }

  private class SslErrorExtractor : ErrorInformationExtractor {
    /**
     * Formatting the SSL message with an empty argument gives the fixed prefix that a line must
     * start with.
     */
    private val emptyError: String = HttpClientExecutorBundle.message("http.request.ssl.error.response", "")
    private val pathPattern = Pattern.compile(PATH_PATTERN)

    override fun extractError(line: String): ErrorInformation? {
      if (!line.startsWith(emptyError)) return null
      // Matching runs only on the text after the prefix, so the prefix length is added back to get
      // offsets in the full line.
      val pathCandidate = line.drop(emptyError.length)
      // The bombed sequence aborts matching that takes longer than the timeout
      val matchResult = try {
        val matcher = pathPattern.matcher(StringUtil.newBombedCharSequence(pathCandidate, REG_EXP_TIMEOUT))
        if (!matcher.find()) return null
        matcher.toMatchResult()
      }
      catch (e: ProcessCanceledException) {
        return null
      }

      // Group 1 spans the whole path:line:column text, which becomes the highlighted range.
      val position = matchResult.group(POSITION_GROUP) ?: return null
      val path = matchResult.group(PATH_GROUP)
      // Converts line and column to zero-based; a non-numeric value makes the match fail.
      val line = matchResult.group(LINE_GROUP)?.toIntOrNull()?.minus(1)
      val column = matchResult.group(COLUMN_GROUP)?.toIntOrNull()?.minus(1)

      if (path != null && line != null && column != null) {
        // Example: with a 10-character prefix and position "a.http:3:4", the link covers offsets
        // 10 to 19.
        val pathBegin = emptyError.length
        val pathEnd = pathBegin + position.length
        return ErrorInformation(
          FileHyperlinkRawData(path, line, column, pathBegin, pathEnd),
          ""
        )
      }
      return null
    }

    companion object {
      /**
       * Groups follow PATH_PATTERN: 1 is the whole position, 2 the path, 3 the optional drive
       * letter, 4 the line and 5 the column.
       */
      const val POSITION_GROUP = 1
      const val PATH_GROUP = POSITION_GROUP + 1
      const val LINE_GROUP = POSITION_GROUP + 3
      const val COLUMN_GROUP = POSITION_GROUP + 4
    }
  }

  private class UriErrorExtractor : ErrorInformationExtractor {
    override fun extractError(line: String): ErrorInformation? {
      // The bombed sequence aborts matching that takes longer than the timeout
      val matchResult = try {
        val matcher = pathPatternInfo.pattern.matcher(StringUtil.newBombedCharSequence(line, REG_EXP_TIMEOUT))
        if (!matcher.find()) return null
        matcher.toMatchResult()
      }
      catch (e: ProcessCanceledException) {
        return null
      }
      // A match without the position group gives no link.
      if (matchResult.group(pathPatternInfo.positionGroup) == null) return null

      // Offsets come straight from the match because the pattern runs over the whole line.
      val pathBegin = matchResult.start(pathPatternInfo.positionGroup)
      val pathEnd = matchResult.end(pathPatternInfo.positionGroup)
      val path = matchResult.group(pathPatternInfo.pathGroup)
      val line = matchResult.group(pathPatternInfo.lineGroup)?.toIntOrNull()?.minus(1)
      val column = matchResult.group(pathPatternInfo.columnGroup)?.toIntOrNull()?.minus(1)
      val message = matchResult.group(pathPatternInfo.messageGroup)

      // All four parts are required; if any is missing or non-numeric, nothing is returned.
      if (path != null && line != null && column != null && message != null) {
        return ErrorInformation(
          FileHyperlinkRawData(path, line, column, pathBegin, pathEnd),
          message
        )
      }
      return null
    }

    /**
     * Compiled once for each extractor instance, when the instance is constructed.
     */
    private val pathPatternInfo: UriErrorPathPatternInfo = UriErrorPathPatternInfo.createPattern()

    private data class UriErrorPathPatternInfo(
      val pattern: Pattern,
      val messageGroup: Int,
      val positionGroup: Int,
      val pathGroup: Int = positionGroup + 1,
      val lineGroup: Int = positionGroup + 3,
      val columnGroup: Int = positionGroup + 4
    ) {
      companion object {
        fun createPattern(): UriErrorPathPatternInfo {
          // This group captures the free-text error message that precedes or follows the position.
          val descriptionPattern = "(.+)"
          val resultPattern = HttpClientExecutorBundle.message("http.client.request.error.message.begin",
                                                               descriptionPattern,
                                                               PATH_PATTERN)
          // Group numbers depend on whether the message comes before the position in the resulting text
          if (resultPattern.indexOf(descriptionPattern) < resultPattern.indexOf(PATH_PATTERN)) {
            return UriErrorPathPatternInfo(
              Pattern.compile(resultPattern),
              messageGroup = 1,
              positionGroup = 2
            )
          }
          return UriErrorPathPatternInfo(
            Pattern.compile(resultPattern),
            messageGroup = 6,
            positionGroup = 1
          )
        }
      }
    }
  }

  data class ErrorInformation(val position: FileHyperlinkRawData, val message: String)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpRequestErrorFileFilter {
      // Returns the single instance registered for this project.
      return project.service<HttpRequestErrorFileFilter>()
    }

    private const val REG_EXP_TIMEOUT = 100L
    private const val PATH_PATTERN = "(((\\w:)?[^:]+):(\\d+):(\\d+))"

    /**
     * Passed to the superclass as its base directory; nothing in this class assigns it, so it
     * stays null.
     */
    private var BASE_DIR: String? = null
  }
}
