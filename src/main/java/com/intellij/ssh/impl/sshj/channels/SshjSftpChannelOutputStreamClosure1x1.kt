/*
 * Writes to an SFTP remote file in pieces of at most maxChunkSize bytes; closing closes the
 * delegate stream and then the remote file.
 */
package com.intellij.ssh.impl.sshj.channels

import net.schmizz.sshj.sftp.RemoteFile
import java.io.OutputStream
import kotlin.math.min

internal class SshjSftpChannelOutputStreamClosure1x1(
  private val remoteFile: RemoteFile,
  private val delegate: RemoteFile.RemoteFileOutputStream,
  private val maxChunkSize: Int
) : OutputStream() {
  override fun close() {
    remoteFile.use {
      delegate.close()
    }
  }

  override fun flush() {
    delegate.flush()
  }

  override fun write(b: Int) {
    error("Please don't write to streams byte by byte. This error is easier to debug than performance degradations.")
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    val end = off + len
    var currentOff = off
    // Writes at least one chunk, each no larger than maxChunkSize
    do {
      // Example: off 0, len 10, maxChunkSize 4 writes chunks of 4, 4 and 2; len 0 still calls
      // delegate.write once with length 0.
      val chunkLen = min(end - currentOff, maxChunkSize)
      delegate.write(b, currentOff, chunkLen)
      currentOff += chunkLen
    } while (currentOff < end)
  }
}
