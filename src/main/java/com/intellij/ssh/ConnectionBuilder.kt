/*
 * Gathers connection settings through chained with* calls and turns them into an
 * SshConnectionConfig and then a SessionConfig, which the SSH connection service uses to open
 * sessions, exec and shell builders, or SFTP channels. The connection config is built in layers:
 * fixed defaults, then the OpenSSH entry for the host, then the caller's changes. Nothing is
 * cached: every connect, builder or SFTP call rebuilds the config from the current settings, so a
 * setting changed later affects only later calls. A password provider must be set before any call
 * that builds a SessionConfig.
 */
package com.intellij.ssh

import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remote.StrictHostKeyChecking
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.config.AuthMethod
import com.intellij.ssh.config.OpenSSHClientConfig
import com.intellij.ssh.config.OpenSSHConfigService
import com.intellij.ssh.config.OpenSSHConfigUtil
import com.intellij.ssh.config.ServerAlive
import com.intellij.ssh.config.SshConnectionConfig
import com.intellij.ssh.config.SshConnectionConfigService
import com.intellij.ssh.interaction.SshPasswordProvider
import com.intellij.util.EventDispatcher
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Only the starting value; an OpenSSH Port entry or a config change can replace it.
 */
private const val DEFAULT_SSH_PORT = 22

/**
 * Whether new connections read ~/.ssh/config and /etc/ssh/ssh_config.
 */
fun shouldUseOpenSshConfig(): Boolean = SshConnectionConfigService.getInstance().kind == SshConnectionConfigService.Kind.OPENSSH

/**
 * Collects how to connect to [host] and opens sessions and channels through [SshConnectionService].
 *
 * The config starts from the defaults (port 22, the local user name, the default key files, then keyboard-interactive and
 * password, known_hosts with "ask"), then the OpenSSH client configuration when parsing is on (see [OpenSSHConfigService]), then every
 * [withSshConnectionConfig] change in the order given.
 */
class ConnectionBuilder(val host: String) {
  private var passwordProvider: SshPasswordProvider? = null
  private var progressIndicator: ProgressIndicator? = null
  /**
   * Applied in insertion order after the OpenSSH layer, each one getting the previous result;
   * adding the same change twice runs it twice.
   */
  private val configChanges = ArrayList<(SshConnectionConfig) -> SshConnectionConfig>()
  /**
   * Off by default, so the OpenSSH layer is skipped unless withParsingOpenSSHConfig(true) was
   * called.
   */
  private var parseOpenSshConfig = false
  private var disconnectTrigger: EventDispatcher<ForceDisconnectListener>? = null
  /**
   * Passed to SessionConfig unchanged; the default 0 means no limit there.
   */
  private var connectionTimeoutMs = 0

  fun withSshPasswordProvider(passwordProvider: SshPasswordProvider): ConnectionBuilder = apply { this.passwordProvider = passwordProvider }

  fun withProgressIndicator(progressIndicator: ProgressIndicator?): ConnectionBuilder = apply { this.progressIndicator = progressIndicator }

  fun withSshConnectionConfig(change: (SshConnectionConfig) -> SshConnectionConfig): ConnectionBuilder = apply { configChanges.add(change) }

  fun withParsingOpenSSHConfig(parse: Boolean): ConnectionBuilder = apply { parseOpenSshConfig = parse }

  fun withDisconnectTrigger(disconnectTrigger: EventDispatcher<ForceDisconnectListener>): ConnectionBuilder = apply { this.disconnectTrigger = disconnectTrigger }

  fun withConnectionTimeout(timeout: Long, timeUnit: TimeUnit): ConnectionBuilder = apply { connectionTimeoutMs = toTimeoutInMillis(timeout, timeUnit) }

  /**
   * Rebuilt on every call, so changes added after one connect apply to the next, and the result
   * follows the OpenSSH service's current config.
   */
  fun buildConnectionConfig(): SshConnectionConfig {
    var config = SshConnectionConfig(
      host = host,
      port = DEFAULT_SSH_PORT,
      user = System.getProperty("user.name"),
      authMethods = AuthMethod.PublicKey(OpenSSHConfigUtil.defaultIdentityFiles, AuthMethod.PublicKey.Agent.NO) +
                    AuthMethod.KeyboardInteractive + AuthMethod.Password,
      hostKeyVerifier = OpenSshLikeHostKeyVerifier(OpenSSHConfigUtil.defaultKnownHostsFiles.map { it.toFile() }, StrictHostKeyChecking.ASK, false, true),
    )
    if (parseOpenSshConfig) {
      // When the service has no parsed config the defaults stay; otherwise only the entry for host
      // is applied, and it can replace the host itself.
      OpenSSHConfigService.getInstance().getConfig()?.let { config = applyOpenSshConfig(config, it.getConfig(host)) }
    }
    for (change in configChanges) {
      config = change(config)
    }
    return config
  }

  /**
   * Throws IllegalStateException when withSshPasswordProvider was never called; connect,
   * checkCanAuthenticate, execBuilder, shellChannelBuilder and openSftpChannel all go through
   * here.
   */
  fun buildSessionConfig(): SessionConfig =
    SessionConfig(buildConnectionConfig(), passwordProvider ?: error("No password provider for $host"), progressIndicator,
                  SshBackendLibrary.get(), connectionTimeoutMs, disconnectTrigger)

  /**
   * Rebuilds the whole config, so OpenSSH entries show here: alias box with HostName box1 and User
   * deploy gives deploy@box1:22.
   */
  val userHostPort: String
    get() = buildConnectionConfig().let { "${it.user}@${it.host}:${it.port}" }

  @Throws(SshException::class)
  fun connect(): SshSession = service<SshConnectionService>().getSession(buildSessionConfig())

  /**
   * The timeout stays on this builder, so later connect() calls without arguments keep it.
   */
  @Throws(SshException::class)
  fun connect(timeout: Long, timeUnit: TimeUnit): SshSession = withConnectionTimeout(timeout, timeUnit).connect()

  @Throws(SshException::class)
  fun checkCanAuthenticate(addToPool: Boolean): Boolean =
    service<SshConnectionService>().checkCanAuthenticate(buildSessionConfig(), addToPool)

  fun execBuilder(command: String): ExecBuilder = ExecBuilder(buildSessionConfig(), command)

  fun shellChannelBuilder(): ShellChannelBuilder = ShellChannelBuilder(buildSessionConfig())

  @JvmOverloads
  @Throws(SshException::class)
  fun openSftpChannel(sftpChannelConfig: SftpChannelConfig = SftpChannelConfig()): SftpChannel =
    service<SshConnectionService>().sftp(buildSessionConfig(), sftpChannelConfig)
}

/**
 * Takes HostName, Port, User, IdentityFile, UserKnownHostsFile, StrictHostKeyChecking, HashKnownHosts and
 * ServerAliveInterval/ServerAliveCountMax from the OpenSSH configuration of the host.
 */
internal fun applyOpenSshConfig(source: SshConnectionConfig, hostConfig: OpenSSHClientConfig.HostConfig): SshConnectionConfig {
  // Identity files from the config are put ahead of the inherited auth methods, which all stay in
  // the list.
  val identityFiles = hostConfig.getValues("IdentityFile").orEmpty().map { OpenSSHConfigUtil.expandPath(it) }
  val authMethods = if (identityFiles.isEmpty()) source.authMethods
  else AuthMethod.PublicKey(identityFiles, AuthMethod.PublicKey.Agent.NO) + source.authMethods

  val oldVerifier = source.hostKeyVerifier as? OpenSshLikeHostKeyVerifier
  // One entry may hold several space-separated paths; empty pieces from doubled spaces are
  // dropped, so "a  b" yields a and b.
  val knownHosts = hostConfig.getValues("UserKnownHostsFile").orEmpty()
    .flatMap { it.split(' ') }.filter { it.isNotEmpty() }.map { OpenSSHConfigUtil.expandPath(it).toFile() }
  // A missing or unrecognised value gives null, which keeps the previous setting below.
  val strict = when (hostConfig.getValue("StrictHostKeyChecking")?.lowercase(Locale.ROOT)) {
    "yes" -> StrictHostKeyChecking.YES
    "no", "off" -> StrictHostKeyChecking.NO
    "accept-new" -> StrictHostKeyChecking.ACCEPT_NEW
    "ask" -> StrictHostKeyChecking.ASK
    else -> null
  }
  // Null when the entry is absent, which keeps the old choice; any value other than yes turns
  // hashing off.
  val hash = hostConfig.getValue("HashKnownHosts")?.equals("yes", ignoreCase = true)
  // A new verifier is made only when the old one is an OpenSshLikeHostKeyVerifier and at least one
  // of the three entries is set; otherwise the source verifier is kept as it is.
  val hostKeyVerifier = if (oldVerifier != null && (knownHosts.isNotEmpty() || strict != null || hash != null)) {
    OpenSshLikeHostKeyVerifier(knownHosts.ifEmpty { oldVerifier.knownHostsFiles }, strict ?: oldVerifier.strictHostKeyChecking,
                               hash ?: oldVerifier.hashKnownHosts, oldVerifier.allowDialogs)
  }
  else source.hostKeyVerifier

  val aliveInterval = hostConfig.getValue("ServerAliveInterval")?.toIntOrNull()
  // A zero, negative or unparsable interval keeps the previous keep-alive; the count defaults to
  // 3, so interval 30 alone gives ServerAlive(30, 3).
  val serverAlive = if (aliveInterval != null && aliveInterval > 0) {
    ServerAlive(aliveInterval, hostConfig.getValue("ServerAliveCountMax")?.toIntOrNull() ?: 3)
  }
  else source.serverAlive

  // Each field falls back to the source value when the host entry leaves it unset; the port counts
  // as unset when it equals UNSPECIFIED_PORT.
  return source.copy(
    host = hostConfig.getHostname() ?: source.host,
    port = hostConfig.getPort().takeIf { it != OpenSSHClientConfig.HostConfig.UNSPECIFIED_PORT } ?: source.port,
    user = hostConfig.getUser() ?: source.user,
    authMethods = authMethods,
    hostKeyVerifier = hostKeyVerifier,
    serverAlive = serverAlive,
  )
}
