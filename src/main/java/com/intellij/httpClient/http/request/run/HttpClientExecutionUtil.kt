package com.intellij.httpClient.http.request.run

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project

object HttpClientExecutionUtil {
  private const val INDENT_GUESS = 4

  /**
   * How long [content] may become once reformatted as [fileType]: each opening bracket or comma may
   * start a new indented line. Plain text stays as it is.
   */
  @JvmStatic
  fun guessFormattedLength(project: Project, content: String, fileType: FileType): Int {
    if (fileType == PlainTextFileType.INSTANCE) return content.length
    val lineBreaks = content.count { it == '{' || it == '[' || it == ',' || it == '>' }
    return content.length + lineBreaks * (INDENT_GUESS + 1)
  }
}
