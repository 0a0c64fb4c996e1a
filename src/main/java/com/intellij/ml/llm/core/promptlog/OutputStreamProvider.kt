/*
 * Gives a prompt logger its directory, active file and byte-counting output stream.
 */
package com.intellij.ml.llm.core.promptlog

import java.io.File
import java.nio.file.Path

interface OutputStreamProvider {
  fun getDir(): Path?
  fun getActiveFile(): File?
  fun getOutputStream(): CountingOutputStream

  fun close()
}
