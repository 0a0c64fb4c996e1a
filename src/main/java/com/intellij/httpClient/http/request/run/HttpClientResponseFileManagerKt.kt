/*
 * Decides whether a text response body may be reformatted by checking its size before and after
 * formatting against the IDE's intellisense file size limit.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.PersistentFSConstants

internal fun isAvailableForFormatting(project: Project, body: CommonClientResponseBody.Text, fileType: FileType): Boolean {
  // both the raw length and the estimated formatted length must stay below the limit
  val maxIntellisenseFileSize = PersistentFSConstants.getMaxIntellisenseFileSize()
  // Plain text is never formatted, and a length equal to the limit is also rejected because both
  // comparisons are strict.
  return fileType != PlainTextFileType.INSTANCE &&
         maxIntellisenseFileSize > body.length &&
         maxIntellisenseFileSize > HttpClientExecutionUtil.guessFormattedLength(project, body.content, fileType)
}
