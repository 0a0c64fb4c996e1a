package com.intellij.ssh.channels

import com.google.common.net.HostAndPort
import com.intellij.ssh.SshSession
import java.io.InputStream
import java.io.OutputStream

/**
 * A channel of an SSH session: its streams, its state and, for commands, the exit status.
 */
interface SshChannel {
  val inputStream: InputStream
  val outputStream: OutputStream
  val sshSession: SshSession

  fun close()

  fun isClosed(): Boolean

  fun isConnected(): Boolean

  /**
   * The local end of a local tunnel of the same session that leads to [remotePort], or null.
   */
  fun getLocalTunnel(remotePort: Int): HostAndPort?

  fun getExitStatus(): Int
}
