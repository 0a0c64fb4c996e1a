/*
 * Provides remote file operations over one SSH connection by sending each call to an sshj SFTP
 * client and turning its errors into SftpChannelException. An upload runs in layers: the progress
 * listener is swapped in, failures are wrapped, remote directories are created, an optional upload
 * filter is set, the files are put, and the execute bit may then be copied. The file-transfer
 * listener and upload filter belong to the shared client, so each upload changes them and a
 * finally block restores or clears them. Read and write streams are opened here and handed to
 * wrapper stream objects.
 */
package com.intellij.ssh.impl.sshj.channels

import com.intellij.openapi.util.io.FileUtil
import com.intellij.ssh.RemoteFileObject
import com.intellij.ssh.SftpChannelException
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.impl.sshj.SSHJ_LOG
import com.intellij.ssh.impl.sshj.SshjRemoteFileObject
import com.intellij.ssh.impl.sshj.SshjSshConnection
import com.intellij.ssh.impl.sshj.createDirectories
import com.intellij.ssh.impl.sshj.wrapSshjSftpException
import com.intellij.util.PathUtil

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.EnumSet
import java.util.function.Predicate

import net.schmizz.sshj.connection.channel.Channel
import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.OpenMode
import net.schmizz.sshj.sftp.RemoteFile
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.sftp.SFTPException
import net.schmizz.sshj.xfer.FilePermission
import net.schmizz.sshj.xfer.FileSystemFile

/**
 * Adds SFTP operations to the base channel and keeps the sshj client used for every remote call.
 */
internal class SshjSftpChannel(sshConnection: SshjSshConnection, channel: Channel, private val sftp: SFTPClient) : SshjSshChannel(sshConnection, channel), SftpChannel {
  /**
   * Computed with one server round-trip on first access and then cached for the life of this
   * channel.
   */
  override val home: String by lazy { sftp.canonicalize("") }

  override fun uploadFileOrDir(file: File,
                               remoteDir: String,
                               relativePath: String,
                               progressTracker: SftpProgressTracker?,
                               filesFilter: Predicate<File>?,
                               persistExecutableBit: Boolean) {
    // Parent directory is the base for paths reported to the progress tracker
    val baseDirectory = file.parentFile ?: File("/")
    // Listener swap is the outermost layer, so the previous listener is restored even when the
    // wrapped upload throws.
    wrapListener(baseDirectory, progressTracker) {
      wrapSshjSftpException(file.absolutePath) {
        // Trimming trailing slashes avoids a doubled separator, e.g. remoteDir "/srv/app/" and
        // relativePath "lib/a.jar" give "/srv/app/lib/a.jar"; the path is then canonicalized with
        // '/' separators.
        val remoteFilePath = FileUtil.toCanonicalPath(remoteDir.trimEnd('/') + "/" + relativePath, '/')
        // For a directory the target itself is created; for a file only its parent is created,
        // because put creates the file.
        createDirectories(if (file.isDirectory) remoteFilePath else PathUtil.getParentPath(remoteFilePath))
        if (filesFilter != null) {
          // Only FileSystemFile sources are tested against the caller's filter; any other source
          // type is always accepted.
          sftp.fileTransfer.setUploadFilter { source ->
            if (source is FileSystemFile) {
              val actualFile = source.file
              // apply passes the filter's boolean through unchanged and only reports rejected
              // files to the tracker as a side effect.
              return@setUploadFilter filesFilter.test(actualFile).apply {
                if (!this && progressTracker != null) {
                  progressTracker.onFileIgnored(actualFile)
                }
              }
            }
            else {
              return@setUploadFilter true
            }
          }
        }
        val sourceFile = FileSystemFile(file)
        try {
          // Must finish before the execute bit is handled, because persistExecutable stats the
          // remote file that put has just written.
          sftp.put(sourceFile, remoteFilePath)
          if (persistExecutableBit) {
            // Applies only to the top-level file or directory given, not to entries inside an
            // uploaded directory.
            persistExecutable(file, remoteFilePath)
          }
        }
        finally {
          // The filter is cleared even if put throws, so it never stays set on the shared file
          // transfer for the next upload.
          sftp.fileTransfer.setUploadFilter(null)
        }
      }
    }
  }

  private fun persistExecutable(file: File, remoteFilePath: String) {
    // Returns early for directories, for anything that is not a regular file and for local files
    // that cannot be executed, so only executable regular local files go on to the remote stat.
    if (shouldSetExecutableBit(file)) return
    val remoteAttributes = sftp.stat(remoteFilePath)

    // When USR_X is already set, no setattr request is sent.
    if (!remoteAttributes.permissions.contains(FilePermission.USR_X)) {
      // Keeps every existing permission and adds only the owner execute bit, e.g. rw-r--r--
      // becomes rwxr--r--; group and other bits stay as they were.
      val newPermissions = LinkedHashSet<FilePermission>().also {
        it.addAll(remoteAttributes.permissions)
        it.add(FilePermission.USR_X)
      }

      // All other attributes are copied from the stat result so setattr sends back the same times,
      // size, type and owner, with only the permissions changed.
      val attributes = FileAttributes.Builder()
        .withAtimeMtime(remoteAttributes.atime, remoteAttributes.mtime)
        .withPermissions(newPermissions)
        .withSize(remoteAttributes.size)
        .withType(remoteAttributes.type)
        .withUIDGID(remoteAttributes.uid, remoteAttributes.gid)
        .build()
      sftp.setattr(remoteFilePath, attributes)
    }
  }

  override fun uploadFileOrDir(file: File,
                               remoteDir: String,
                               relativePath: String,
                               progressTracker: SftpProgressTracker?,
                               filesFilter: Predicate<File>?) {
    // Overload without the flag never copies the execute bit.
    uploadFileOrDir(file, remoteDir, relativePath, progressTracker, filesFilter, false)
  }

  override fun downloadFileOrDir(remotePath: String, localPath: String) {
    wrapSshjSftpException(remotePath) {
      // sshj errors are wrapped with the remote path as context.
      sftp.fileTransfer.download(remotePath, PatchedFileSystemFile(localPath))
    }
  }

  override fun ls(path: String): List<SftpChannel.FileInfo> {
    try {
      // Each directory entry becomes one FileInfo of its name and converted attributes.
      return sftp.ls(path).map { SftpChannel.FileInfo(it.name, it.attributes.toAttrs()) }
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun inputStream(path: String): InputStream {
    try {
      // Opened read-only; the RemoteFile stays open and goes to the returned wrapper together with
      // its stream.
      val remoteFile: RemoteFile = sftp.open(path, EnumSet.of(OpenMode.READ))
      @Suppress("DEPRECATION")
      val delegateStream = remoteFile.RemoteFileInputStream()
      return SshjSftpChannelInputStreamClosure1x1(remoteFile, delegateStream)
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun outputStream(path: String, append: Boolean): OutputStream {
    try {
      // The file is created if missing; if it exists, APPEND keeps its contents and TRUNC empties
      // it first.
      val openMode = EnumSet.of(OpenMode.CREAT, OpenMode.WRITE, if (append) OpenMode.APPEND else OpenMode.TRUNC)
      // Chunk size depends on the server implementation
      val serverVersion = sshConnection.sshjBackend.transport.serverVersion.lowercase()
      // Chooses by the lowercased server version: a version naming OpenSSH gives 131072 bytes,
      // Dropbear gives 4096, and any other server 65536.
      val chunkSize = when {
        serverVersion.contains("openssh") -> 128 * 1024
        serverVersion.contains("dropbear") -> 4 * 1024
        else -> 64 * 1024
      }
      // Opened only after the chunk size is chosen, so a failure reading the server version leaves
      // no remote file open.
      val remoteFile: RemoteFile = sftp.open(path, openMode)
      val remoteFileOutputStream: RemoteFile.RemoteFileOutputStream = remoteFile.RemoteFileOutputStream(0, 50)
      // The chunk size is passed to the wrapper along with the open file and its stream.
      return SshjSftpChannelOutputStreamClosure1x1(remoteFile, remoteFileOutputStream, chunkSize)
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun mkdir(path: String) {
    try {
      // Server errors such as a missing parent or an existing entry come back as
      // SftpChannelException with the server's status code.
      sftp.mkdir(path)
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun lstat(path: String): SftpChannel.Attrs {
    try {
      // Does not follow a final symbolic link, so a link's own attributes are returned.
      return sftp.lstat(path).toAttrs()
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun stat(path: String): SftpChannel.Attrs {
    try {
      // Follows symbolic links, unlike lstat above.
      return sftp.stat(path).toAttrs()
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun rename(oldPath: String, newPath: String) {
    try {
      sftp.rename(oldPath, newPath)
    }
    catch (sftpException: SFTPException) {
      // Error messages for a rename name only the source path.
      val errorReason = "File $oldPath: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $oldPath: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun rm(path: String) {
    try {
      sftp.rm(path)
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun rmdir(path: String) {
    try {
      sftp.rmdir(path)
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun setAttr(path: String, attrs: SftpChannel.Attrs) {
    try {
      // Every field of attrs is sent, including size; no file type is set.
      val fileAttributes = FileAttributes.Builder()
        .withPermissions(attrs.permissions)
        .withSize(attrs.size)
        .withUIDGID(attrs.uid, attrs.gid)
        .withAtimeMtime(attrs.atime, attrs.mtime)
        .build()
      sftp.setattr(path, fileAttributes)
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun readlink(path: String): String {
    try {
      // Returns the link target as the server reports it, without resolving it further.
      return sftp.readlink(path)
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun canonicalize(path: String): String {
    try {
      return sftp.canonicalize(path)
    }
    catch (sftpException: SFTPException) {
      val errorReason = "File $path: ${sftpException.message}"
      throw SftpChannelException.create(sftpException.statusCode.code, errorReason, sftpException)
    }
    catch (ioException: IOException) {
      val errorReason = "File $path: ${ioException.message}"
      SSHJ_LOG.warn(errorReason, ioException)
      throw SftpChannelException.create(-1, errorReason, ioException)
    }
  }

  override fun file(path: String): RemoteFileObject {
    // This channel's toString() is passed to the file object along with the shared client.
    return SshjRemoteFileObject(sftp, path, toString())
  }

  override fun nonExistentFile(path: String): RemoteFileObject {
    // The extra true argument is the only difference from file().
    return SshjRemoteFileObject(sftp, path, toString(), true)
  }

  /**
   * Runs handler with a progress listener installed on the shared file transfer, or none when
   * progressTracker is null, and restores the earlier listener afterwards.
   */
  private fun <T> wrapListener(baseDirectory: File, progressTracker: SftpProgressTracker?, handler: () -> T): T {
    val oldListener = sftp.fileTransfer.transferListener
    try {
      // Paths reported to the tracker are relative to baseDirectory.
      sftp.fileTransfer.transferListener = progressTracker?.let { ProgressTrackerListener(baseDirectory, it) }
      return handler()
    }
    finally {
      // Restored in finally, so a failed transfer does not leave this tracker attached for later
      // transfers on the same client.
      sftp.fileTransfer.transferListener = oldListener
    }
  }

  companion object {
    /**
     * True for directories, non-regular files and files the local process cannot execute; false
     * only for executable regular files.
     */
    fun shouldSetExecutableBit(file: File) = !file.isFile || !file.canExecute()
  }
}
