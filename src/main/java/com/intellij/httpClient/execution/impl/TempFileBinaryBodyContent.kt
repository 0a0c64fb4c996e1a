/*
 * Holds a downloaded binary response body in a temporary file and can move it to a chosen
 * destination. The atomic reference records where the content currently lives, so fileWithContent
 * gives the temporary file until writeToFile completes and the destination afterwards.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TempFileBinaryBodyContent(
  override val size: Int,
  tempFile: VirtualFile,
  override val downloadingTime: Long
) : CommonClientResponseBody.Binary.Content {
  private val currentFile = AtomicReference(tempFile)

  override val fileWithContent: VirtualFile get() = currentFile.get()

  override suspend fun writeToFile(virtualFile: VirtualFile) {
    // If the destination doesn't exist in the local file system, nothing is moved and the content
    // stays in its current file.
    if (!LocalFileSystem.getInstance().exists(virtualFile)) {
      return
    }

    val file = currentFile.get()
    withContext(Dispatchers.httpClientTasks + CoroutineName("Move response file to final destination")) {
      // Runs the blocking move on the httpClientTasks dispatcher and overwrites any existing
      // destination file.
      Files.move(file.toNioPath(), virtualFile.toNioPath(), StandardCopyOption.REPLACE_EXISTING)
    }

    // Set only after the move finishes; if the move throws, the reference keeps the old file.
    currentFile.set(virtualFile)
  }
}
