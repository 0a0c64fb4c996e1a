/*
 * Hands every session, authentication check and channel request to one SshConnection per user,
 * host and port, created on first request and kept in a concurrent map. Each public method first
 * resolves that connection from the request's connection settings, then delegates to it. The
 * channel methods pass a lambda whose receiver is an SshSessionChannelFactory. Disposing the
 * service disposes every stored connection and empties the map.
 */
package com.intellij.ssh

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.ssh.channels.ExecChannel
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.impl.SshConnection
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one pool of sessions per user@host:port and opens channels on them.
 */
@Service
class SshConnectionService : Disposable {
  /**
   * Keyed by user, host and port only, so two configs that differ in auth methods, proxy or
   * keep-alive share one connection.
   */
  private val connections = ConcurrentHashMap<Triple<String, String, Int>, SshConnection>()

  fun getConnection(sessionConfig: SessionConfig): SshConnection {
    val config = sessionConfig.connectionConfig
    // computeIfAbsent runs the factory at most once per key, so concurrent first requests for the
    // same server get the same SshConnection.
    return connections.computeIfAbsent(Triple(config.user, config.host, config.port)) { (user, host, port) -> SshConnection(user, host, port) }
  }

  @Throws(SshException::class)
  fun getSession(sessionConfig: SessionConfig): SshSession = getConnection(sessionConfig).getSshSession(sessionConfig)

  @Throws(SshException::class)
  fun checkCanAuthenticate(sessionConfig: SessionConfig, addToPool: Boolean): Boolean =
    getConnection(sessionConfig).checkCanAuthenticate(sessionConfig, addToPool)

  @Throws(SshException::class)
  fun exec(sessionConfig: SessionConfig, command: String, allocatePty: Boolean): ExecChannel =
    getConnection(sessionConfig).openChannel(sessionConfig) { exec(command, allocatePty) }

  @Throws(SshException::class)
  fun shell(sessionConfig: SessionConfig, shellChannelConfig: ShellChannelConfig): ShellChannel =
    getConnection(sessionConfig).openChannel(sessionConfig) { shell(shellChannelConfig) }

  @Throws(SshException::class)
  fun sftp(sessionConfig: SessionConfig, sftpChannelConfig: SftpChannelConfig): SftpChannel =
    getConnection(sessionConfig).openChannel(sessionConfig) { sftp(sftpChannelConfig) }

  override fun dispose() {
    connections.values.forEach(SshConnection::dispose)
    connections.clear()
  }

  /**
   * Told before a session or a channel is looked for in a pool.
   */
  interface SessionRequestListener {
    fun sessionOrChannelRequested(userName: String, host: String, port: Int)
  }

  companion object {
    @JvmField
    val TOPIC: Topic<SessionRequestListener> = Topic.create("SSH session requested", SessionRequestListener::class.java)

    @JvmStatic
    fun getInstance(): SshConnectionService = service()
  }
}
