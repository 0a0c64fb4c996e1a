/*
 * Builds, on first request, a temp directory holding a read-only whats-new.http plus extra files
 * from each EP_NAME provider, and returns the file as a VirtualFile. The lock guards the cached
 * file and parent fields. A change to EP_NAME clears the cache and deletes the old directory on
 * the IO dispatcher, so the next getWhatsNewFile call rebuilds it. dispose deletes the directory.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.NioFiles
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.io.createParentDirectories
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

@Service
internal class HttpClientWhatsNewContentService(
  private val scope: CoroutineScope,
) : Disposable {

  private var file: VirtualFile? = null
  /**
   * The temp directory that holds file; deleting it also removes the provider files.
   */
  private var parent: VirtualFile? = null
  private val lock = ReentrantLock()

  companion object {

    @JvmStatic
    fun getInstance(): HttpClientWhatsNewContentService = service()

  }

  init {
    // Passing this as the disposable ties the listener's lifetime to the service. The fields are
    // cleared under the lock, but the deletion runs after the lock is released, so disk work stays
    // outside the critical section.
    EP_NAME.addChangeListener(
      {
        scope.launch(Dispatchers.IO) {
          val prevFile = lock.withLock {
            // Prefers the directory so that the extra files are removed too, and falls back to the
            // file alone.
            val prev = parent ?: file
            file = null
            parent = null
            prev
          }
          if (prevFile != null) {
            deleteFile(prevFile)
          }
        }
      },
      this
    )
  }

  @RequiresBackgroundThread
  fun getWhatsNewFile(): VirtualFile? = lock.withLock {
    val file = file

    // If the cached file was deleted on disk, the cache is stale, and a new directory is built.
    if (file != null && file.exists()) return file

    try {
      val parent = createDirectory()
      // The refresh lets the VFS see files that were just written through NIO.
      val vParent = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(parent)
      val vFile = vParent?.findChild("whats-new.http")

      this.parent = vParent
      this.file = vFile
    }
    catch (e: Exception) {
      LOG.warn("Cannot create whats new directory", e)
    }

    // This is null if creation failed and nothing was cached before.
    return this.file
  }

  fun getWhatsNewFileIfCreated(): VirtualFile? = file

  private fun createDirectory(): Path {
    // Each call makes a fresh temp directory, so earlier builds are never reused.
    val baseDir = FileUtil.createTempDirectory("whats-new-dir", null).toPath()
    val whatsNewFilePath = baseDir.resolve("whats-new.http")

    val file = whatsNewFilePath.createParentDirectories()
      .let { Files.createFile(it) }
    file.writeText(getWhatsNewFileContent())

    NioFiles.setReadOnly(file, true)

    for (contentProvider in EP_NAME.extensionList) {
      for (additionalFile in contentProvider.additionalFiles) {
        // subPath may contain nested folders. Files.createFile throws if two providers give the
        // same path, and that exception ends the whole build.
        val filePath = baseDir.resolve(additionalFile.subPath)
        val newFile = filePath.createParentDirectories()
          .let { Files.createFile(it) }
        newFile.writeText(additionalFile.content)
      }
    }

    return baseDir
  }

  override fun dispose() {
    val parent = parent
    if (parent != null) {
      deleteFile(parent)
    }
  }

  private fun deleteFile(file: VirtualFile) {
    try {
      NioFiles.deleteRecursively(file.toNioPath())
    }
    catch (e: Throwable) {
      LOG.warn("Cannot delete file!!")
    }
  }
}
