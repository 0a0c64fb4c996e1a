/*
 * Turns a SessionConfig into an authenticated sshj client. It configures keep-alive, host key
 * checking, timeout and proxy sockets, connects, applies keep-alive limits, converts the IDE's
 * auth methods into sshj methods and authenticates, disconnecting and rethrowing on any failure.
 * Every password, passphrase and keyboard-interactive answer comes from one provider wrapped
 * around the session's own. Host keys reach the IDE verifier as key type, SHA-256 fingerprint and
 * a known_hosts-style line.
 */
@file:JvmName("SshjSessionSetUp")

package com.intellij.ssh.impl.sshj

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.ssh.AuthFailSshTransportException
import com.intellij.ssh.ForceDisconnectListener
import com.intellij.ssh.HttpProxySocket
import com.intellij.ssh.ProxySocketImpl
import com.intellij.ssh.SessionConfig
import com.intellij.ssh.SocksProxyAuthenticator
import com.intellij.ssh.SshHostKeyVerifier
import com.intellij.ssh.config.AuthMethod
import com.intellij.ssh.config.SshProxyConfig
import com.intellij.ssh.interaction.InteractiveRedirectingSshPasswordProvider
import com.intellij.ssh.interaction.SshPasswordProvider
import com.intellij.util.proxy.CommonProxy
import net.schmizz.keepalive.KeepAliveProvider
import net.schmizz.keepalive.KeepAliveRunner
import net.schmizz.sshj.DefaultConfig
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.common.Buffer
import net.schmizz.sshj.common.KeyType
import net.schmizz.sshj.transport.verification.HostKeyVerifier
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive
import net.schmizz.sshj.userauth.method.AuthPassword
import net.schmizz.sshj.userauth.method.AuthPublickey
import net.schmizz.sshj.userauth.method.ChallengeResponseProvider
import net.schmizz.sshj.userauth.password.PasswordFinder
import net.schmizz.sshj.userauth.password.Resource
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.security.PublicKey
import java.util.Base64
import javax.net.SocketFactory
import net.schmizz.sshj.userauth.method.AuthMethod as SshjAuthMethod

/**
 * Connects an sshj client as [sessionConfig] says (proxy, timeout, keep-alive, host key check), authenticates it with its
 * methods in order, and returns it as a session. Cancelling [progressIndicator] or a force-disconnect drops the socket
 * of a connection still being set up.
 */
fun setUpSessionForSshJ(sessionConfig: SessionConfig, progressIndicator: ProgressIndicator): SshjSshConnection {
  val config = sessionConfig.connectionConfig
  // Keep-alive requests that expect an answer, so unanswered ones can drop the connection (ServerAliveCountMax)
  val client = SSHClient(DefaultConfig().apply { if (config.serverAlive != null) keepAliveProvider = KeepAliveProvider.KEEP_ALIVE })
  // Added before connect, because sshj checks the host key during key exchange inside connect.
  client.addHostKeyVerifier(HostKeyVerifierAdapter(config.hostKeyVerifier))
  // Zero or negative values leave sshj's default connect timeout.
  if (sessionConfig.connectionTimeoutMs > 0) {
    client.connectTimeout = sessionConfig.connectionTimeoutMs
  }
  // Only set with a proxy; the unresolved endpoint means no local DNS lookup of the server.
  config.proxyConfig?.let { client.socketFactory = ProxySocketFactory(it, InetSocketAddress.createUnresolved(config.host, config.port)) }

  val forceDisconnect = object : ForceDisconnectListener {
    override fun forceDisconnect() {
      disconnectQuietly(client)
    }
  }
  // Registered before connecting, so a force-disconnect from elsewhere can abort a blocked connect
  // or authentication.
  sessionConfig.disconnectTrigger?.addListener(forceDisconnect)
  // sshj's connect and auth know nothing of the indicator, so this daemon thread polls it every
  // 100 ms until authentication succeeds, and on cancel disconnects the client, which makes the
  // blocked call fail.
  val cancelWatcher = Thread({
    try {
      while (!client.isAuthenticated) {
        if (progressIndicator.isCanceled) {
          disconnectQuietly(client)
          return@Thread
        }
        Thread.sleep(100)
      }
    }
    catch (ignored: InterruptedException) {
    }
  }, "SSH connect to ${config.host}:${config.port}: cancellation watcher").apply { isDaemon = true }
  try {
    progressIndicator.checkCanceled()
    cancelWatcher.start()
    client.connect(config.host, config.port)
    // countMax can be set only on a KeepAliveRunner, which the KEEP_ALIVE provider chosen above
    // yields; e.g. ServerAlive(15, 3) sends a request every 15 s and drops the connection after 3
    // unanswered.
    config.serverAlive?.let {
      val keepAlive = client.connection.keepAlive
      (keepAlive as? KeepAliveRunner)?.maxAliveCount = it.countMax
      keepAlive.keepAliveInterval = it.interval
    }

    val passwordProvider = InteractiveRedirectingSshPasswordProvider(sessionConfig.passwordProvider)
    // Each IDE method yields zero or more sshj methods; PublicKey gives one per key file that
    // exists and loads, so missing keys simply drop out.
    val methods = config.authMethods.methods.flatMap { toSshjMethods(client, it, passwordProvider, progressIndicator) }
    // E.g. a config whose only method is PublicKey with no existing key file fails here, before
    // any authentication request.
    if (methods.isEmpty()) throw AuthFailSshTransportException("No authentication methods for ${config.user}@${config.host}:${config.port}")
    client.auth(config.user, methods)
    // A cancel that the watcher missed while auth finished still fails the setup here, and the
    // catch then disconnects.
    progressIndicator.checkCanceled()
  }
  catch (t: Throwable) {
    // Catches Throwable so cancellation exceptions too close the half-open connection before being
    // rethrown unchanged.
    disconnectQuietly(client)
    throw t
  }
  finally {
    cancelWatcher.interrupt()
    sessionConfig.disconnectTrigger?.removeListener(forceDisconnect)
  }
  return SshjSshConnection(client, config.user, config.host, config.port)
}

/**
 * Teardown errors are logged at debug level and swallowed, so the failure that triggered the
 * disconnect is the one that propagates.
 */
private fun disconnectQuietly(client: SSHClient) {
  try {
    client.disconnect()
  }
  catch (e: IOException) {
    SSHJ_LOG.debug(e)
  }
}

/**
 * Password and keyboard-interactive each map to one sshj method; a PublicKey maps to one
 * AuthPublickey per regular file that loads, and a key that fails to load is logged and skipped.
 */
private fun toSshjMethods(client: SSHClient,
                          method: AuthMethod,
                          passwordProvider: SshPasswordProvider,
                          progressIndicator: ProgressIndicator): List<SshjAuthMethod> =
  when (method) {
    is AuthMethod.Password -> listOf(AuthPassword(object : PasswordFinder {
      override fun reqPassword(resource: Resource<*>?): CharArray =
        passwordProvider.getUnixPassword(progressIndicator)?.toCharArray() ?: CharArray(0)

      // No retry: a wrong password fails this method and sshj moves on to the next one.
      override fun shouldRetry(resource: Resource<*>?): Boolean = false
    }))
    is AuthMethod.KeyboardInteractive -> listOf(AuthKeyboardInteractive(KeyboardInteractiveProvider(passwordProvider, progressIndicator)))
    is AuthMethod.PublicKey -> method.files.filter { Files.isRegularFile(it) }.mapNotNull { keyFile ->
      try {
        AuthPublickey(client.loadKeys(keyFile.toString(), KeyPassphraseFinder(keyFile, passwordProvider, progressIndicator)))
      }
      catch (e: IOException) {
        SSHJ_LOG.info("Can't load the private key $keyFile: ${e.message}")
        null
      }
    }
  }

private class KeyPassphraseFinder(private val keyFile: Path,
                                  private val passwordProvider: SshPasswordProvider,
                                  private val progressIndicator: ProgressIndicator) : PasswordFinder {
  /**
   * The passphrase is asked for this key file by path; a null answer becomes an empty passphrase.
   */
  override fun reqPassword(resource: Resource<*>?): CharArray =
    passwordProvider.getKeyPassphrase(keyFile, progressIndicator)?.toCharArray() ?: CharArray(0)

  override fun shouldRetry(resource: Resource<*>?): Boolean = false
}

/**
 * sshj asks the prompts of a request one by one; each is handed on with the request's name and instruction.
 * An unanswered prompt is answered with an empty string, which the server refuses.
 */
private class KeyboardInteractiveProvider(private val passwordProvider: SshPasswordProvider,
                                          private val progressIndicator: ProgressIndicator) : ChallengeResponseProvider {
  /**
   * Hold the name and instruction of the current request between init and the getResponse calls
   * that follow it.
   */
  private var name = ""
  private var instruction = ""

  override fun getSubmethods(): List<String> = emptyList()

  override fun init(resource: Resource<*>?, name: String?, instruction: String?) {
    this.name = name.orEmpty()
    this.instruction = instruction.orEmpty()
  }

  /**
   * Each prompt is passed as a one-element array, and only the first answer is used.
   */
  override fun getResponse(prompt: String, echo: Boolean): CharArray =
    passwordProvider.getKeyboardInteractive(name, instruction, arrayOf(prompt), booleanArrayOf(echo), progressIndicator)
      ?.firstOrNull()?.toCharArray() ?: CharArray(0)

  override fun shouldRetry(): Boolean = false
}

private class HostKeyVerifierAdapter(private val verifier: SshHostKeyVerifier) : HostKeyVerifier {
  override fun verify(hostname: String, port: Int, key: PublicKey): Boolean {
    val blob = Buffer.PlainBuffer().putPublicKey(key).compactData
    val keyType = KeyType.fromKey(key).toString()
    // OpenSSH-style fingerprint: SHA-256 of the wire-format key blob in unpadded Base64, prefixed
    // with SHA256:.
    val fingerprint = "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(blob))
    // The last argument is the 'type base64' line as in known_hosts; the IDE verifier's answer
    // decides whether key exchange goes on.
    return verifier.verify(hostname, port, keyType, fingerprint, keyType + " " + Base64.getEncoder().encodeToString(blob))
  }

  override fun findExistingAlgorithms(hostname: String, port: Int): List<String> = emptyList()
}

/**
 * Sockets that reach the SSH server through an HTTP (CONNECT) or SOCKS proxy.
 */
private class ProxySocketFactory(private val proxyConfig: SshProxyConfig, private val endpoint: InetSocketAddress) : SocketFactory() {
  override fun createSocket(): Socket {
    val proxyAddress = InetSocketAddress(proxyConfig.host, proxyConfig.port)
    return when (proxyConfig) {
      is SshProxyConfig.HTTP -> HttpProxySocket(ProxySocketImpl(Proxy(Proxy.Type.HTTP, proxyAddress), endpoint, proxyConfig.credentials))
      is SshProxyConfig.SOCKS -> {
        val proxy = Proxy(Proxy.Type.SOCKS, proxyAddress)
        // The JVM's SOCKS client asks the IDE-wide authenticator, which hands the question to this proxy's credentials
        proxyConfig.credentials?.let {
          // The authenticator is registered again on every socket created, under a name made of
          // the proxy's host and port.
          CommonProxy.getInstance().setCustomAuth("SSH SOCKS proxy ${proxyConfig.host}:${proxyConfig.port}",
                                                  SocksProxyAuthenticator(it.userName, it.password.orEmpty(), proxy))
        }
        Socket(proxy)
      }
    }
  }

  override fun createSocket(host: String, port: Int): Socket = createSocket().apply { connect(InetSocketAddress(host, port)) }

  override fun createSocket(host: String, port: Int, localHost: java.net.InetAddress?, localPort: Int): Socket = createSocket(host, port)

  override fun createSocket(host: java.net.InetAddress, port: Int): Socket = createSocket().apply { connect(InetSocketAddress(host, port)) }

  override fun createSocket(address: java.net.InetAddress, port: Int, localAddress: java.net.InetAddress?, localPort: Int): Socket =
    createSocket(address, port)
}
