package com.intellij.ml.llm.core.promptlog

import java.io.OutputStream

/**
 * Output stream that keeps track of the number of bytes written to it.
 */
class CountingOutputStream(private val delegate: OutputStream) : OutputStream() {
  var bytesWritten: Long = 0L

  /**
   * True until the first byte is written, whether or not data reached the file yet.
   */
  fun isJustCreated(): Boolean = bytesWritten == 0L

  override fun write(b: Int) {
    delegate.write(b)
    bytesWritten += 1
  }

  override fun write(b: ByteArray) {
    delegate.write(b)
    bytesWritten += b.size
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    delegate.write(b, off, len)
    // Counts the requested len, not bytes that reached the underlying file, so buffered data
    // counts before it is flushed.
    bytesWritten += len
  }

  override fun close() {
    delegate.close()
  }

  override fun flush() {
    delegate.flush()
  }
}
