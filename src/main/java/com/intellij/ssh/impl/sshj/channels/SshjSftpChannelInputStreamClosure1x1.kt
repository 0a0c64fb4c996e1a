/*
 * Forwards reads to an SFTP remote-file stream; closing it closes that stream and then the remote
 * file, even if the stream's close throws.
 */
package com.intellij.ssh.impl.sshj.channels

import net.schmizz.sshj.sftp.RemoteFile
import java.io.InputStream

internal class SshjSftpChannelInputStreamClosure1x1(
  private val remoteFile: RemoteFile,
  private val delegateStream: RemoteFile.RemoteFileInputStream
) : InputStream() {
  override fun close() {
    remoteFile.use { delegateStream.close() }
  }

  override fun read(): Int = delegateStream.read()

  override fun read(b: ByteArray, off: Int, len: Int): Int = delegateStream.read(b, off, len)
}
