package com.intellij.ml.llm.core.promptlog

import java.io.File
import java.nio.file.Path

/**
 * Gives the logger its target directory, current file and a stream that counts bytes written.
 */
interface OutputStreamProvider {
  val dir: Path?
  val activeFile: File?
  val outputStream: CountingOutputStream

  fun close()
}
