/*
 * Wraps an sshj client as an SSH session that opens exec, shell and SFTP channels and holds the
 * session's local and remote tunnel collections. Exec and shell each start a fresh sshj session,
 * optionally request a PTY, and hand the session to a channel object. SFTP instead builds an
 * SFTPEngine whose session factory opens a PatchedSftpChannel on demand. If setup fails, the
 * session or engine is closed and the original error is rethrown. Disconnecting closes the local
 * forwarders before the client.
 */
package com.intellij.ssh.impl.sshj

import com.google.common.net.HostAndPort
import com.intellij.ssh.ShellChannelConfig
import com.intellij.ssh.SftpChannelConfig
import com.intellij.ssh.Ssh
import com.intellij.ssh.SshSessionChannelFactory
import com.intellij.ssh.channels.ExecChannel
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.channels.SshChannel
import com.intellij.ssh.impl.sshj.channels.PatchedSftpChannel
import com.intellij.ssh.impl.sshj.channels.SshjExecChannel
import com.intellij.ssh.impl.sshj.channels.SshjSftpChannel
import com.intellij.ssh.impl.sshj.channels.SshjShellChannel
import com.intellij.ssh.impl.sshj.tunnels.LocalForwarderCollection
import com.intellij.ssh.impl.sshj.tunnels.RemoteForwarderCollection
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.Channel
import net.schmizz.sshj.connection.channel.direct.Session
import net.schmizz.sshj.connection.channel.direct.SessionFactory
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.sftp.SFTPEngine
import java.io.IOException
import java.net.InetSocketAddress

/**
 * An authenticated sshj client as a session: it opens exec, shell and SFTP channels and keeps the session's tunnels.
 */
class SshjSshConnection(
  val sshjBackend: SSHClient,
  override val userName: String,
  override val host: String,
  override val port: Int,
) : SshSessionChannelFactory {
  /**
   * Both forwarder collections share the client and this connection's log label. Constructor
   * properties are assigned before these initializers run, so toString() already includes the
   * user, host and port.
   */
  val localForwarders: LocalForwarderCollection = LocalForwarderCollection(sshjBackend, toString())

  internal val remoteForwarders: RemoteForwarderCollection = RemoteForwarderCollection(sshjBackend, toString())

  /**
   * A client that is connected but not yet authenticated still reports false.
   */
  override val isConnected: Boolean
    get() = sshjBackend.isConnected && sshjBackend.isAuthenticated

  /**
   * Local forwarders are closed before the transport goes away. An IOException here is only logged
   * at info level, so callers never see it.
   */
  override fun disconnect() {
    try {
      localForwarders.close()
      sshjBackend.disconnect()
    }
    catch (e: IOException) {
      SSHJ_LOG.info("Error while disconnecting $this", e)
    }
  }

  /**
   * The creator runs with this connection as its receiver, so it can call exec, shell or sftp
   * directly inside the wrapped blocking call.
   */
  override fun <R : SshChannel> openChannel(channelCreator: SshSessionChannelFactory.() -> R): R =
    Ssh.wrapBlockingSshCall { channelCreator() }

  /**
   * Each call starts its own sshj session. The PTY is requested on the session before exec sends
   * the command.
   */
  override fun exec(command: String, allocatePty: Boolean): ExecChannel {
    val session = sshjBackend.startSession()
    return closeOnError(session) {
      if (allocatePty) session.allocateDefaultPTY()
      SshjExecChannel(this, session.exec(command), allocatePty)
    }
  }

  /**
   * The session is handed over unstarted apart from the optional PTY request; the shell channel
   * works with it from there.
   */
  override fun shell(config: ShellChannelConfig): ShellChannel {
    val session = sshjBackend.startSession()
    return closeOnError(session) {
      if (config.allocatePty) session.allocateDefaultPTY()
      SshjShellChannel(this, session)
    }
  }

  /**
   * Each time the engine asks for a session, a new PatchedSftpChannel is created for this
   * connection and config and opened. engine.init() triggers that request.
   */
  override fun sftp(config: SftpChannelConfig): SftpChannel {
    val engine = SFTPEngine(object : SessionFactory {
      override fun startSession(): Session = PatchedSftpChannel(this@SshjSshConnection, config).also { it.open() }
      override fun getRemoteSocketAddress(): InetSocketAddress = sshjBackend.remoteSocketAddress
    })
    try {
      engine.init()
    }
    catch (t: Throwable) {
      // On any failure, including errors, the engine is closed. An IOException from close is
      // attached as suppressed, so the init error is the one thrown.
      try {
        engine.close()
      }
      catch (e: IOException) {
        t.addSuppressed(e)
      }
      throw t
    }
    // The engine's subsystem is passed as the raw channel, next to an SFTPClient built on the same
    // engine.
    return SshjSftpChannel(this, engine.subsystem as Channel, SFTPClient(engine))
  }

  /**
   * Null when the local forwarder collection has no address for this remote port.
   */
  fun getLocalTunnel(remotePort: Int): HostAndPort? = localForwarders.getLocalAddressForRemotePort(remotePort)

  /**
   * On success the session stays open and belongs to the returned channel. On failure it is
   * closed, and a close IOException is suppressed onto the original error.
   */
  private inline fun <T> closeOnError(session: Session, block: () -> T): T =
    try {
      block()
    }
    catch (t: Throwable) {
      try {
        session.close()
      }
      catch (e: IOException) {
        t.addSuppressed(e)
      }
      throw t
    }

  /**
   * The identity hash keeps two connections to the same user@host:port apart in logs.
   */
  override fun toString(): String = "SshjSshConnection@${hexId()} $userName@$host:$port"
}
