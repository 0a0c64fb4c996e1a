/*
 * Asks the project's ReadonlyStatusHandler to make this single response file writable, and returns
 * the resulting status from a function object that holds the manager and file.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.openapi.vfs.ReadonlyStatusHandler
import com.intellij.openapi.vfs.VirtualFile

internal class HttpClientResponseFileManagerCreateResponseFileIsReadonlyClosure(
  private val manager: HttpClientResponseFileManager, private val responseFile: VirtualFile,
) : () -> ReadonlyStatusHandler.OperationStatus {
  override fun invoke(): ReadonlyStatusHandler.OperationStatus {
    return ReadonlyStatusHandler.getInstance(manager.project).ensureFilesWritable(listOf(responseFile))
  }
}
