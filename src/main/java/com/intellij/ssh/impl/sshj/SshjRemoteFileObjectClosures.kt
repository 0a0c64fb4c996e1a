/*
 * Provides small adapters for sshj remote file handling: a formatter of listing entries, input and
 * output streams whose close also releases the RemoteFile they read or write, and an
 * attribute-builder step that sets permissions.
 */
package com.intellij.ssh.impl.sshj

import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.RemoteFile
import net.schmizz.sshj.sftp.RemoteResourceInfo
import java.io.InputStream
import java.io.OutputStream

internal object SshjRemoteFileObjectListLsClosure2x3x1 : (RemoteResourceInfo) -> CharSequence {
  /**
   * Prints a listing entry as its path, a space and its attributes; the CharSequence result fits a
   * joinToString transform.
   */
  override fun invoke(info: RemoteResourceInfo): CharSequence = "${info.path} ${info.attributes}"
}

/**
 * Closing the stream closes the read-ahead stream, then the remote file.
 */
internal class SshjRemoteFileObjectInputStreamClosure1x1(
  private val remoteFile: RemoteFile,
  private val stream: RemoteFile.ReadAheadRemoteFileInputStream,
) : InputStream() {
  override fun read(): Int = stream.read()

  override fun read(b: ByteArray, off: Int, len: Int): Int = stream.read(b, off, len)

  override fun close() {
    // use closes remoteFile even if stream.close throws, keeping the first exception as the one
    // thrown.
    remoteFile.use { stream.close() }
  }
}

/**
 * Closing the stream closes the remote stream, then the remote file.
 */
internal class SshjRemoteFileObjectOutputStreamClosure1x1x1(
  private val stream: RemoteFile.RemoteFileOutputStream,
  private val remoteFile: RemoteFile,
) : OutputStream() {
  override fun write(b: Int) = stream.write(b)

  override fun write(b: ByteArray, off: Int, len: Int) = stream.write(b, off, len)

  override fun flush() = stream.flush()

  override fun close() {
    // use closes remoteFile even if stream.close throws, so a failed final write still releases
    // the remote handle.
    remoteFile.use { stream.close() }
  }
}

internal class SshjRemoteFileObjectSetPermissionsClosure(private val permissions: Int) : (FileAttributes.Builder) -> Unit {
  override fun invoke(builder: FileAttributes.Builder) {
    // The permission bits are passed as a plain integer.
    builder.withPermissions(permissions)
  }
}
