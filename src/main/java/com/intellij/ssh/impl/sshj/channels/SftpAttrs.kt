/*
 * Converts sshj FileAttributes into SftpChannel.Attrs, field for field.
 */
package com.intellij.ssh.impl.sshj.channels

import com.intellij.ssh.channels.SftpChannel
import net.schmizz.sshj.sftp.FileAttributes

internal fun FileAttributes.toAttrs(): SftpChannel.Attrs =
  SftpChannel.Attrs(type, size, uid, gid, permissions, atime, mtime)
