package com.intellij.ssh.process

import com.intellij.ssh.SshSession
import com.intellij.ssh.channels.SshChannel
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit

/**
 * A [Process] over an SSH channel: the streams are the channel's, it ends when the channel closes and its exit value
 * is the remote exit status.
 */
abstract class SshProcess<T : SshChannel>(val channel: T) : Process() {
  val session: SshSession get() = channel.sshSession

  override fun getOutputStream(): OutputStream = channel.outputStream

  override fun getInputStream(): InputStream = channel.inputStream

  override fun waitFor(): Int {
    while (!channel.isClosed()) {
      Thread.sleep(POLL_MS)
    }
    return exitValue()
  }

  override fun waitFor(timeout: Long, unit: TimeUnit): Boolean {
    val deadline = System.nanoTime() + unit.toNanos(timeout)
    while (!channel.isClosed()) {
      if (System.nanoTime() >= deadline) return false
      Thread.sleep(POLL_MS)
    }
    return true
  }

  override fun exitValue(): Int {
    if (!channel.isClosed()) throw IllegalThreadStateException("SSH process has not exited")
    return channel.getExitStatus()
  }

  override fun isAlive(): Boolean = !channel.isClosed()

  override fun destroy() {
    channel.close()
  }

  private companion object {
    const val POLL_MS = 10L
  }
}
