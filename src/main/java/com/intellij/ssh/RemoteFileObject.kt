package com.intellij.ssh

import java.io.InputStream
import java.io.OutputStream

/**
 * A remote file reached over SFTP; attributes may be cached until [clearCachedData] or a change made through this object.
 * Failures are [SftpChannelException]s.
 */
interface RemoteFileObject {
  fun exists(): Boolean
  fun isDir(): Boolean
  fun isSymbolicLink(): Boolean
  fun size(): Long
  fun path(): String
  fun name(): String
  fun getPermissions(): Int
  fun setPermissions(value: Int)
  fun getUId(): Int
  fun getGroupId(): Int
  fun child(name: String): RemoteFileObject
  fun list(): List<RemoteFileObject>
  fun mkdir()
  fun rm(): Boolean
  fun inputStream(): InputStream
  fun outputStream(append: Boolean): OutputStream
  fun moveTo(newAbsolutePath: String)
  fun getLastModifiedTime(): Long
  fun setLastModifiedTime(value: Long)
  fun canonicalPath(): String
  fun clearCachedData()
}
