/*
 * Wraps one remote path reached through an sshj SFTP client and exposes it as a RemoteFileObject.
 * Attribute queries read from a lazily filled lstat holder, while operations that change the
 * remote file run through mutableAction, which clears that holder afterwards so the next query
 * fetches fresh attributes. Listing builds child objects that receive the attributes already
 * returned by the directory listing. Every SFTP call is wrapped in measureCall. Any SFTPException
 * or IOException is logged and rethrown as SftpChannelException, carrying the SFTP status code or
 * -1.
 */
package com.intellij.ssh.impl.sshj

import com.intellij.ssh.RemoteFileObject
import com.intellij.ssh.SftpChannelException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.EnumSet
import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.FileMode
import net.schmizz.sshj.sftp.OpenMode
import net.schmizz.sshj.sftp.RemoteFile
import net.schmizz.sshj.sftp.RemoteResourceInfo
import net.schmizz.sshj.sftp.Response
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.sftp.SFTPException

/**
 * The private constructor lets listing hand over attributes it already has. surelyImaginary is
 * only passed through to the holder.
 */
internal class SshjRemoteFileObject private constructor(
        private val sftp: SFTPClient,
        private val path: String,
        private val ownerName: String,
        fileAttributes: FileAttributes?,
        surelyImaginary: Boolean = false
) : RemoteFileObject {
    /**
     * Public entry point that always starts with no known attributes, so the holder has nothing
     * preloaded.
     */
    constructor(sftp: SFTPClient,
                path: String,
                ownerName: String,
                surelyImaginary: Boolean = false)
            : this(sftp, path, ownerName, null, surelyImaginary)

    /**
     * One holder is shared by every attribute getter below. It is emptied by mutableAction and
     * clearCachedData.
     */
    private val lstat = SshjLazyLstatHolder(sftp, path, fileAttributes, surelyImaginary)

    @Suppress("OverridingDeprecatedMember")
    override fun exists(): Boolean = lstat.isFileExist

    override fun isDir(): Boolean = lstat.getOrThrow().type == FileMode.Type.DIRECTORY

    override fun isSymbolicLink(): Boolean = lstat.getOrThrow().type == FileMode.Type.SYMLINK

    override fun size(): Long = lstat.getOrThrow().size

    override fun path(): String = path

    override fun name(): String = posixBasename(path)

    override fun getPermissions(): Int = lstat.getOrThrow().mode.mask

    override fun getUId(): Int = lstat.getOrThrow().uid

    override fun child(name: String): RemoteFileObject = child(name, null)

    /**
     * The child path is plain concatenation, for example path "/home" and name "src" give
     * "/home/src".
     */
    private fun child(name: String, fileAttributes: FileAttributes?): SshjRemoteFileObject =
            SshjRemoteFileObject(sftp, path + '/' + name, ownerName, fileAttributes)

    override fun list(): List<RemoteFileObject> {
        try {
            // The label lambda is passed to measureCall rather than a built string, so the text is
            // only formed if measureCall uses it.
            val dirList = measureCall({ "$this.sftp.ls()" }) { sftp.ls(path) }

            SSHJ_LOG.debug("list() results:\n" + dirList.joinToString(separator = "\n", transform = SshjRemoteFileObjectListLsClosure2x3x1))
            return createChildren(dirList)
        } catch (e: SFTPException) {
            val message = "Failed to list files in path $path"
            // Log level depends on the status. NO_SUCH_FILE logs at info and FAILURE at warn, both
            // without the stack trace unless debug is on. Any other status logs at warn with the
            // exception.
            when (e.statusCode) {
                Response.StatusCode.NO_SUCH_FILE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.info(message)
                }
                Response.StatusCode.FAILURE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.warn(message)
                }
                else -> {
                    SSHJ_LOG.warn(message, e)
                }
            }
            // The SFTP status code is kept in the wrapped exception. The IOException branch has no
            // status and uses -1.
            throw SftpChannelException.create(e.statusCode.code, message, e)
        } catch (e: IOException) {
            val message = "Failed to list files in path $path"
            SSHJ_LOG.warn(message, e)
            throw SftpChannelException.create(-1, message, e)
        }
    }

    private fun createChildren(remoteResourceInfos: List<RemoteResourceInfo>): List<RemoteFileObject> {
        if (path == "/") {
            // A root consisting only of drive entries like "C:" means a Windows server
            val isWindowsRoot = remoteResourceInfos.all {
                it.isDirectory
                        && it.name.length == 2
                        && it.name[0] in 'A'..'Z'
                        && it.name[1] == ':'
            }
            if (isWindowsRoot) {
                // A drive entry such as "C:" becomes the path "/C:/" instead of "//C:", which
                // child() would have produced.
                return remoteResourceInfos.map { SshjRemoteFileObject(sftp, "/" + it.name + "/", ownerName, it.attributes) }
            }
        }

        return remoteResourceInfos.map { child(it.name, it.attributes) }
    }

    override fun mkdir() {
        val file = path
        try {
            // mutableAction clears the cached attributes even if mkdir throws.
            mutableAction {
                measureCall({ "$this.mkdir()" }) { sftp.mkdir(path) }
            }
        } catch (e: SFTPException) {
            val message = "File $file: ${e.message}"
            when (e.statusCode) {
                Response.StatusCode.NO_SUCH_FILE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.info(message)
                }
                Response.StatusCode.FAILURE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.warn(message)
                }
                else -> {
                    SSHJ_LOG.warn(message, e)
                }
            }
            throw SftpChannelException.create(e.statusCode.code, message, e)
        } catch (e: IOException) {
            val message = "File $file: ${e.message}"
            SSHJ_LOG.warn(message, e)
            throw SftpChannelException.create(-1, message, e)
        }
    }

    override fun rm(): Boolean {
        val file = path
        try {
            // The result of mutableAction is the Boolean from the inner block, and the cache is
            // cleared whichever way it ends.
            return mutableAction {
                try {
                    try {
                        // rm is tried first. Any SFTPException from it, whatever its status, falls
                        // through to rmdir, so a directory is removed only after the file removal
                        // is refused.
                        measureCall({ "$this.sftp.rm()" }) { sftp.rm(path) }
                    } catch (e: SFTPException) {
                        measureCall({ "$this.sftp.rmdir()" }) { sftp.rmdir(path) }
                    }
                    true
                } catch (e: SFTPException) {
                    SSHJ_LOG.debug("$this.rm(): Got error $e")
                    when (e.statusCode) {
                        Response.StatusCode.NO_SUCH_FILE,
                        Response.StatusCode.FAILURE -> false
                        else -> throw e
                    }
                }
            }
        } catch (e: SFTPException) {
            val message = "File $file: ${e.message}"
            when (e.statusCode) {
                Response.StatusCode.NO_SUCH_FILE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.info(message)
                }
                Response.StatusCode.FAILURE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.warn(message)
                }
                else -> {
                    SSHJ_LOG.warn(message, e)
                }
            }
            throw SftpChannelException.create(e.statusCode.code, message, e)
        } catch (e: IOException) {
            val message = "File $file: ${e.message}"
            SSHJ_LOG.warn(message, e)
            throw SftpChannelException.create(-1, message, e)
        }
    }

    override fun inputStream(): InputStream {
        val file = path
        try {
            // This local handle shadows the outer `file` string, so the catch blocks still report
            // the path.
            val file = measureCall({ "$this.sftp.open()" }) { sftp.open(path) }
            // Reading changes nothing remotely, so this path does not go through mutableAction and
            // keeps the cache. The argument 10 is the number of read requests sshj may keep
            // unconfirmed while reading ahead.
            val stream = file.ReadAheadRemoteFileInputStream(10)
            // The wrapper receives both the remote file handle and the stream built on it.
            return SshjRemoteFileObjectInputStreamClosure1x1(file, stream)
        } catch (e: SFTPException) {
            val message = "File $file: ${e.message}"
            when (e.statusCode) {
                Response.StatusCode.NO_SUCH_FILE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.info(message)
                }
                Response.StatusCode.FAILURE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.warn(message)
                }
                else -> {
                    SSHJ_LOG.warn(message, e)
                }
            }
            throw SftpChannelException.create(e.statusCode.code, message, e)
        } catch (e: IOException) {
            val message = "File $file: ${e.message}"
            SSHJ_LOG.warn(message, e)
            throw SftpChannelException.create(-1, message, e)
        }
    }

    override fun setPermissions(value: Int) = updateFileAttributes(SshjRemoteFileObjectSetPermissionsClosure(value))

    /**
     * The builder starts empty, so only the fields set by the block are sent in setattr.
     */
    private fun updateFileAttributes(block: FileAttributes.Builder.() -> Unit) {
        try {
            mutableAction {
                val newAttrs = FileAttributes.Builder().apply(block).build()
                measureCall({ "$this.sftp.setattr($newAttrs)" }) { sftp.setattr(path, newAttrs) }
            }
        } catch (e: SFTPException) {
            val message = "File $path: ${e.message}"
            when (e.statusCode) {
                Response.StatusCode.NO_SUCH_FILE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.info(message)
                }
                Response.StatusCode.FAILURE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.warn(message)
                }
                else -> {
                    SSHJ_LOG.warn(message, e)
                }
            }
            throw SftpChannelException.create(e.statusCode.code, message, e)
        } catch (e: IOException) {
            val message = "File $path: ${e.message}"
            SSHJ_LOG.warn(message, e)
            throw SftpChannelException.create(-1, message, e)
        }
    }

    override fun outputStream(append: Boolean): OutputStream {
        val file = path
        try {
            // Both modes include CREAT and WRITE. append=true adds APPEND, and false adds TRUNC,
            // which empties an existing file.
            val mode = EnumSet.of(OpenMode.CREAT, OpenMode.WRITE, if (append) OpenMode.APPEND else OpenMode.TRUNC)
            // The cache is cleared once the file is opened, not when the returned stream is later
            // written or closed.
            return mutableAction {
                val file = measureCall({ "$this.sftp.open($mode)" }) { sftp.open(path, mode) }
                // The write stream starts at offset 0 and allows sshj up to 10 unconfirmed write
                // requests.
                val realOutputStream = file.RemoteFileOutputStream(0, 10)
                SshjRemoteFileObjectOutputStreamClosure1x1x1(realOutputStream, file)
            }
        } catch (e: SFTPException) {
            val message = "File $file: ${e.message}"
            when (e.statusCode) {
                Response.StatusCode.NO_SUCH_FILE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.info(message)
                }
                Response.StatusCode.FAILURE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.warn(message)
                }
                else -> {
                    SSHJ_LOG.warn(message, e)
                }
            }
            throw SftpChannelException.create(e.statusCode.code, message, e)
        } catch (e: IOException) {
            val message = "File $file: ${e.message}"
            SSHJ_LOG.warn(message, e)
            throw SftpChannelException.create(-1, message, e)
        }
    }

    override fun getGroupId(): Int = lstat.getOrThrow().gid

    override fun moveTo(newAbsolutePath: String) {
        // Both paths go into the log text, for example "/a => /b". This object keeps its old path
        // after the rename.
        val file = "$path => $newAbsolutePath"
        try {
            mutableAction {
                measureCall({ "$this.sftp.rename($newAbsolutePath)" }) { sftp.rename(path, newAbsolutePath) }
            }
        } catch (e: SFTPException) {
            val message = "File $file: ${e.message}"
            when (e.statusCode) {
                Response.StatusCode.NO_SUCH_FILE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.info(message)
                }
                Response.StatusCode.FAILURE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.warn(message)
                }
                else -> {
                    SSHJ_LOG.warn(message, e)
                }
            }
            throw SftpChannelException.create(e.statusCode.code, message, e)
        } catch (e: IOException) {
            val message = "File $file: ${e.message}"
            SSHJ_LOG.warn(message, e)
            throw SftpChannelException.create(-1, message, e)
        }
    }

    override fun getLastModifiedTime(): Long = lstat.getOrThrow().mtime

    /**
     * withAtimeMtime sets both times, so the current atime is read from the holder to keep it
     * unchanged. The block runs inside mutableAction before the clear in its finally, so it still
     * sees the cached atime, or loads it if the cache is empty.
     */
    override fun setLastModifiedTime(value: Long) = updateFileAttributes {
        withAtimeMtime(lstat.getOrThrow().atime, value)
    }

    override fun canonicalPath(): String {
        val file = path
        try {
            // The server resolves the path on every call, and the result is not cached.
            val s = measureCall({ "$this.sftp.canonicalize()" }) { sftp.canonicalize(path()) }
            SSHJ_LOG.debug("Canonical path of $path is $s")

            return s
        } catch (e: SFTPException) {
            val message = "File $file: ${e.message}"
            when (e.statusCode) {
                Response.StatusCode.NO_SUCH_FILE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.info(message)
                }
                Response.StatusCode.FAILURE -> {
                    if (SSHJ_LOG.isDebugEnabled) SSHJ_LOG.debug(message, e)
                    SSHJ_LOG.warn(message)
                }
                else -> {
                    SSHJ_LOG.warn(message, e)
                }
            }
            throw SftpChannelException.create(e.statusCode.code, message, e)
        } catch (e: IOException) {
            val message = "File $file: ${e.message}"
            SSHJ_LOG.warn(message, e)
            throw SftpChannelException.create(-1, message, e)
        }
    }

    /**
     * Being inline lets the handler return a value or throw directly. The finally step makes the
     * next attribute query reload, because after a failed change the remote state is not known.
     */
    private inline fun <T> mutableAction(handler: () -> T): T {
        try {
            return handler()
        } finally {
            lstat.clear()
        }
    }

    /**
     * Lets callers drop stale attributes after changes made outside this object, for example
     * through a stream returned by outputStream.
     */
    override fun clearCachedData() {
        lstat.clear()
    }

    override fun toString(): String {
        return "SshjRemoteFileObject@${this.hexId()}(path $path, owned by $ownerName)"
    }
}
