package com.intellij.ssh.impl.sshj

import com.intellij.ssh.SftpChannelException
import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.Response
import net.schmizz.sshj.sftp.SFTPClient

/**
 * The lstat of a remote path, asked of the server on first use and kept until [clear].
 * Given attributes seed it; a surely imaginary path is taken as missing without asking, until [clear].
 */
internal class SshjLazyLstatHolder(
  private val sftp: SFTPClient,
  private val path: String,
  fileAttributes: FileAttributes?,
  surelyImaginary: Boolean,
) {
  @Volatile
  private var attributes: FileAttributes? = fileAttributes

  @Volatile
  private var imaginary: Boolean = surelyImaginary

  @Throws(SftpChannelException::class)
  fun getOrThrow(): FileAttributes {
    attributes?.let { return it }
    if (imaginary) {
      throw SftpChannelException.create(Response.StatusCode.NO_SUCH_FILE.code, "File $path: no such file", null)
    }
    return wrapSshjSftpException(path) { sftp.lstat(path) }.also { attributes = it }
  }

  val isFileExist: Boolean
    get() = try {
      getOrThrow()
      true
    }
    catch (e: SftpChannelException) {
      if (e.statusCode != Response.StatusCode.NO_SUCH_FILE.code) throw e
      false
    }

  fun clear() {
    attributes = null
    imaginary = false
  }
}
