/*
 * Extends sshj's FileSystemFile for downloads so that failures to set permissions or access and
 * modification times are logged at debug level instead of aborting the transfer. Every child,
 * target file and target directory is wrapped the same way, so a recursive download keeps this
 * leniency at every depth.
 */
package com.intellij.ssh.impl.sshj.channels

import com.intellij.ssh.impl.sshj.SSHJ_LOG
import net.schmizz.sshj.xfer.FileSystemFile
import java.io.File
import java.io.IOException

/**
 * A download target whose permission and time updates may fail without failing the download: file systems without
 * POSIX permissions (and Windows) refuse them.
 */
internal class PatchedFileSystemFile(file: File) : FileSystemFile(file) {
  constructor(path: String) : this(File(path))

  override fun setPermissions(perms: Int) {
    try {
      super.setPermissions(perms)
    }
    catch (e: IOException) {
      SSHJ_LOG.debug("Can't set permissions of $file: ${e.message}")
    }
  }

  override fun setLastAccessedTime(t: Long) {
    try {
      super.setLastAccessedTime(t)
    }
    catch (e: IOException) {
      SSHJ_LOG.debug("Can't set the access time of $file: ${e.message}")
    }
  }

  override fun setLastModifiedTime(t: Long) {
    try {
      super.setLastModifiedTime(t)
    }
    catch (e: IOException) {
      SSHJ_LOG.debug("Can't set the modification time of $file: ${e.message}")
    }
  }

  /**
   * Rewrapping the superclass result means nested entries also swallow permission and time errors;
   * without it only the top-level target would.
   */
  override fun getChild(name: String): FileSystemFile = PatchedFileSystemFile(super.getChild(name).file)

  override fun getTargetFile(filename: String): FileSystemFile = PatchedFileSystemFile(super.getTargetFile(filename).file)

  override fun getTargetDirectory(dirname: String): FileSystemFile = PatchedFileSystemFile(super.getTargetDirectory(dirname).file)
}
