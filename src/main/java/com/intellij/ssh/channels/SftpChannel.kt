/*
 * Declares what an SFTP channel offers: uploading and downloading files or directory trees,
 * listing, streams, creating, renaming and removing entries, reading and setting attributes,
 * resolving links and paths, and file objects for remote paths. Attrs carries an entry's type,
 * size, owner ids, permissions and access and modification times, and derives isDir and isSymlink
 * from the type alone.
 */
package com.intellij.ssh.channels

import com.intellij.ssh.RemoteFileObject
import com.intellij.ssh.SftpChannelException
import com.intellij.ssh.SftpProgressTracker
import net.schmizz.sshj.sftp.FileMode
import net.schmizz.sshj.xfer.FilePermission
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.function.Predicate

/**
 * File operations on the remote side; every failure is an [SftpChannelException].
 */
interface SftpChannel : SshChannel {
  /**
   * The directory the session starts in.
   */
  val home: String

  @Throws(SftpChannelException::class)
  fun uploadFileOrDir(file: File, remoteDir: String, relativePath: String, progressTracker: SftpProgressTracker?,
                      filesFilter: Predicate<File>?, persistExecutableBit: Boolean)

  @Throws(SftpChannelException::class)
  fun uploadFileOrDir(file: File, remoteDir: String, relativePath: String, progressTracker: SftpProgressTracker?, filesFilter: Predicate<File>?)

  @Throws(SftpChannelException::class)
  fun downloadFileOrDir(remotePath: String, localPath: String)

  @Throws(SftpChannelException::class)
  fun ls(path: String): List<FileInfo>

  @Throws(SftpChannelException::class)
  fun inputStream(path: String): InputStream

  @Throws(SftpChannelException::class)
  fun outputStream(path: String, append: Boolean): OutputStream

  @Throws(SftpChannelException::class)
  fun mkdir(path: String)

  /**
   * lstat describes a symbolic link itself, so its Attrs can have isSymlink true; stat follows the
   * link and describes the target.
   */
  @Throws(SftpChannelException::class)
  fun lstat(path: String): Attrs

  @Throws(SftpChannelException::class)
  fun stat(path: String): Attrs

  @Throws(SftpChannelException::class)
  fun rename(oldPath: String, newPath: String)

  @Throws(SftpChannelException::class)
  fun rm(path: String)

  @Throws(SftpChannelException::class)
  fun rmdir(path: String)

  @Throws(SftpChannelException::class)
  fun setAttr(path: String, attrs: Attrs)

  @Throws(SftpChannelException::class)
  fun readlink(path: String): String

  @Throws(SftpChannelException::class)
  fun canonicalize(path: String): String

  fun file(path: String): RemoteFileObject

  /**
   * A file object for a path that does not exist yet, so nothing is asked of the server until it is created.
   */
  fun nonExistentFile(path: String): RemoteFileObject

  /**
   * One listing entry: the entry's name together with its attributes.
   */
  data class FileInfo(val name: String, val attrs: Attrs)

  data class Attrs(
    val type: FileMode.Type,
    val size: Long,
    val uid: Int,
    val gid: Int,
    val permissions: Set<FilePermission>,
    val atime: Long,
    val mtime: Long,
  ) {
    /**
     * Checks type only, so for a link to a directory the lstat Attrs give isDir false and
     * isSymlink true, while stat gives isDir true.
     */
    val isDir: Boolean get() = type == FileMode.Type.DIRECTORY
    val isSymlink: Boolean get() = type == FileMode.Type.SYMLINK
  }
}
