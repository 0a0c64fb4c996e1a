package com.intellij.ssh

import java.io.File

/**
 * Hears about an upload: bytes sent per file (paths relative to the uploaded file's parent) and files the filter skipped.
 */
interface SftpProgressTracker {
  fun onFileProgress(relativePath: String, transferred: Long, size: Long)

  fun onFileIgnored(file: File)
}
