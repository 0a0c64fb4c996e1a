/*
 * Creates a uniquely named file in the log directory for a response body, from a suspending
 * function object that captures the request, status, prefix and response. The creation runs inside
 * HttpRequestUpdateManager.computeUpdateAwareAction, and the new path is resolved to a
 * VirtualFile.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.openapi.vfs.LocalFileSystem

import java.io.File
import java.io.IOException
import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope

internal class HttpClientResponseFileManagerCreateResponseFileUniqueFileClosure(
  private val manager: HttpClientResponseFileManager,
  private val request: CommonClientRequest,
  private val logDirectory: Path,
  private val status: String,
  private val prefix: String,
  private val response: CommonClientResponse,
) : suspend (CoroutineScope) -> HttpRequestSaveFileUtil.UniqueResponseFile? {
  override suspend fun invoke(scope: CoroutineScope): HttpRequestSaveFileUtil.UniqueResponseFile? {
    val logDirectoryPath = logDirectory.toString()
    return HttpRequestUpdateManager.computeUpdateAwareAction(manager.project, IOException::class.java) {
      HttpRequestSaveFileUtil.createUniqueFile(request, logDirectory, status, prefix, response.body, logDirectoryPath + File.separator) {
        // Refreshes the VFS so that the freshly written file is found rather than missed by a
        // stale cache.
        LocalFileSystem.getInstance().refreshAndFindFileByNioFile(it)
      }
    }
  }
}
