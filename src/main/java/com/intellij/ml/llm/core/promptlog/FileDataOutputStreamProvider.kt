/*
 * Supplies prompt-log output streams for one directory, passing stream and active-file handling to
 * a lazily built FileData that gets the directory and a LogFileProvider for the suffix. The inner
 * DirCleanUp uses the outer directory and active file name. It deletes files older than a maximum
 * age, except the active one. It remembers the oldest remaining timestamp, so later calls can skip
 * scanning until that file could have expired. Its cleanUp closes the provider first and then
 * deletes every entry in the directory.
 */
package com.intellij.ml.llm.core.promptlog

import com.intellij.openapi.diagnostic.Logger

import java.io.File
import java.nio.file.Path

class FileDataOutputStreamProvider(private val dir: Path, private val suffix: String) : OutputStreamProvider {
  /**
   * Kotlin lazy builds FileData on first access from any member, close() included.
   */
  private val fileData by lazy {
    FileData(dir, LogFileProvider(suffix))
  }

  override fun getOutputStream(): CountingOutputStream {
    return fileData.getOutputStream()
  }

  override fun close() {
    fileData.close()
  }

  private fun getLogFileName(): String? {
    return fileData.getLogFile()?.name
  }

  override fun getActiveFile(): File? {
    return fileData.getLogFile()
  }

  override fun getDir(): Path {
    return dir
  }

  inner class DirCleanUp(private val maxFileAge: Long) : CleanUp {
    /**
     * -1 means either no scan has run yet or the last scan left no non-active file.
     */
    private var oldestExistingFile = -1L
    override fun cleanUpOldFiles() {
      val oldestAcceptable = System.currentTimeMillis() - maxFileAge
      // For example, with a 30-day maxFileAge, if the oldest remaining file was modified 10 days
      // ago, oldestAcceptable is earlier than it, so nothing can have expired and the directory is
      // not listed.
      if (oldestExistingFile != -1L && oldestAcceptable < oldestExistingFile) {
        return
      }

      cleanUpOldFiles(oldestAcceptable)
    }

    private fun cleanUpOldFiles(oldestAcceptable: Long) {
      val logs = LLMPromptLogHelper.getInstance().getFilesInDirectory(dir)
      if (logs.isEmpty()) {
        return
      }
      // The active file is matched by name and skipped. When there is no log file this is null, so
      // no file is skipped.
      val activeLog = getLogFileName()
      var oldestFile = -1L

      for (file in logs) {
        if (file.name == activeLog) {
          continue
        }
        val lastModified = file.lastModified()
        if (lastModified < oldestAcceptable) {
          // A file that fails to delete is logged and, because of the continue, is not counted
          // toward oldestFile.
          if (!file.delete()) {
            logger.error("Failed deleting old prompt log file $file")
          }
          continue
        }

        // Keeps the minimum timestamp among kept files; the -1 sentinel lets the first kept file
        // seed it.
        if (lastModified < oldestFile || oldestFile == -1L) {
          oldestFile = lastModified
        }
      }

      oldestExistingFile = oldestFile
    }

    override fun cleanUp() {
      // The outer provider is closed first, and unlike cleanUpOldFiles the loop below does not
      // skip the active file.
      this@FileDataOutputStreamProvider.close()
      val files = LLMPromptLogHelper.getInstance().getFilesInDirectory(dir)
      for (file in files) {
        if (!file.delete()) {
          logger.error("Failed deleting old prompt log file $file")
        }
      }
    }
  }

  companion object {
    private val logger = Logger.getInstance(FileDataOutputStreamProvider::class.java)
  }
}
