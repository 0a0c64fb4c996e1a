/*
 * Opens one log file lazily. The first getLogFile or getOutputStream call asks the provider for a
 * file under dir, creates the file and its parent folders, and opens a buffered, byte-counting
 * stream. close flushes and releases both, so the next getter call opens a file again.
 */
package com.intellij.ml.llm.core.promptlog

import java.io.File
import java.nio.file.Path

class FileData(private val dir: Path, val logFilePathProvider: (Path) -> File) {
  private var _logFile: File? = null
  private var _outputStream: CountingOutputStream? = null

  private val isInitialized: Boolean
    get() {
      return _logFile != null && _outputStream != null
    }

  fun initialize() {
    val file = logFilePathProvider(dir)
    _logFile = file
    file.parentFile.mkdirs()
    file.createNewFile()
    _outputStream = CountingOutputStream(file.outputStream().buffered())
  }

  fun close() {
    if (isInitialized) {
      _outputStream!!.flush()
      _outputStream!!.close()
      _logFile = null
      _outputStream = null
    }
  }

  fun getLogFile() = if (isInitialized) _logFile else initialize().let { _logFile }

  fun getOutputStream() = if (isInitialized) _outputStream!! else initialize().let { _outputStream!! }
}
