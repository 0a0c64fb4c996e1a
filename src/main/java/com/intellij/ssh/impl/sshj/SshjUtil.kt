@file:JvmName("SshjUtil")

package com.intellij.ssh.impl.sshj

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ssh.SftpChannelException
import com.intellij.ssh.channels.SftpChannel
import net.schmizz.sshj.common.Message
import net.schmizz.sshj.common.SSHPacket
import net.schmizz.sshj.connection.channel.Channel
import net.schmizz.sshj.sftp.Response
import net.schmizz.sshj.sftp.SFTPException
import net.schmizz.sshj.transport.Transport
import net.schmizz.sshj.transport.TransportException
import java.io.IOException

val SSHJ_LOG: Logger = Logger.getInstance("#com.intellij.ssh.impl.sshj")

/**
 * A short identity of an object for logs: its identity hash code in hex.
 */
@JvmName("hexIdOf")
fun hexId(obj: Any): String = Integer.toHexString(System.identityHashCode(obj))

fun Any.hexId(): String = hexId(this)

/**
 * The last segment of a POSIX path; a trailing slash is ignored, so "/C:/" gives "C:".
 */
internal fun posixBasename(path: String): String = path.trimEnd('/').substringAfterLast('/')

/**
 * Runs [block] and logs at debug level how long it took.
 */
internal inline fun <T> measureCall(description: () -> String, block: () -> T): T {
  val start = System.nanoTime()
  try {
    return block()
  }
  finally {
    if (SSHJ_LOG.isDebugEnabled) {
      SSHJ_LOG.debug("${description()} took ${(System.nanoTime() - start) / 1_000_000} ms")
    }
  }
}

/**
 * Turns the SFTP errors of [block] into [SftpChannelException]s naming [path]: the SFTP status code, or -1 for other I/O errors.
 */
internal inline fun <T> wrapSshjSftpException(path: String, block: () -> T): T {
  try {
    return block()
  }
  catch (e: SFTPException) {
    throw SftpChannelException.create(e.statusCode.code, "File $path: ${e.message}", e)
  }
  catch (e: IOException) {
    SSHJ_LOG.warn("File $path: ${e.message}", e)
    throw SftpChannelException.create(-1, "File $path: ${e.message}", e)
  }
}

/**
 * Creates [path] and every missing parent; an existing directory is left as it is, an existing file is an error.
 */
@Throws(SftpChannelException::class)
fun SftpChannel.createDirectories(path: String) {
  val names = path.split('/').filter { it.isNotEmpty() }
  var current = if (path.startsWith("/")) "" else "."
  for (name in names) {
    current = "$current/$name"
    val attrs = try {
      stat(current)
    }
    catch (e: SftpChannelException) {
      if (e.statusCode != Response.StatusCode.NO_SUCH_FILE.code) throw e
      null
    }
    if (attrs == null) {
      mkdir(current)
    }
    else if (!attrs.isDir) {
      throw SftpChannelException.create(Response.StatusCode.FAILURE.code, "File $current: not a directory", null)
    }
  }
}

@Throws(SftpChannelException::class)
@JvmName("createDirectoriesOf")
fun createDirectories(sftpChannel: SftpChannel, path: String) = sftpChannel.createDirectories(path)

/**
 * Bytes as strace prints them: printable ASCII as is, the rest escaped (\r, \n, \t, \\, \xNN).
 */
fun ByteArray.escapeLikeStrace(): String = buildString {
  for (byte in this@escapeLikeStrace) {
    val c = byte.toInt() and 0xFF
    when {
      c == '\r'.code -> append("\\r")
      c == '\n'.code -> append("\\n")
      c == '\t'.code -> append("\\t")
      c == '\\'.code -> append("\\\\")
      c in 0x20..0x7E -> append(c.toChar())
      else -> append("\\x").append(String.format("%02x", c))
    }
  }
}

/**
 * Tells the other side that nothing more will be sent on [channel].
 */
@Throws(TransportException::class)
fun Transport.writeEofPacket(channel: Channel) {
  write(SSHPacket(Message.CHANNEL_EOF).putUInt32(channel.recipient.toLong()))
}
