/*
 * Builds a new SshConnectionConfig by laying a RemoteCredentials' user, port, proxy,
 * authentication, host key and keep-alive settings over a source config. Each setting takes the
 * credentials or their connection config patch first and falls back to the source value. Auth
 * methods from the credentials are joined with the source's. The result is a copy of the source,
 * and the differences are logged at debug level.
 */
package com.intellij.ssh.config

import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.remote.StrictHostKeyChecking
import com.intellij.ssh.OpenSshLikeHostKeyVerifier
import com.intellij.ssh.PromiscuousSshHostKeyVerifier
import com.intellij.ssh.SshHostKeyVerifier
import java.nio.file.Path
import java.nio.file.Paths

private val LOG: Logger = Logger.getInstance(SshConnectionConfig::class.java)

fun RemoteCredentials.changeSshConnectionConfig(source: SshConnectionConfig): SshConnectionConfig {
  // A null or empty user name falls back to the source user, but the port is always taken from the
  // credentials.
  val newUser = userName?.takeIf { it.isNotEmpty() } ?: source.user
  val newPort = port

  val patch = connectionConfigPatch
  val proxyPatch = patch?.proxyParams
  val proxyConfig = when {
    proxyPatch != null -> {
      val it = proxyPatch.authData
      // Credentials go to an HTTP or SOCKS proxy only when auth data exists and its type is not
      // NO_AUTHORIZATION.
      val credentials = it?.takeIf {
        it.authType != SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType.NO_AUTHORIZATION
      }
        ?.let {
          com.intellij.credentialStore.Credentials(it.username, it.password)
        }
      when (proxyPatch.proxyType) {
        // NO_PROXY clears the source proxy.
        SshConnectionConfigPatch.ProxyParams.Type.NO_PROXY -> null
        // When the IDE-wide proxy lookup returns null, the source proxy is kept.
        SshConnectionConfigPatch.ProxyParams.Type.IDE_WIDE_PROXY -> SshIdeGlobalProxyGetter.getInstance()
                                                                                       .getIdeWideProxy(host, port) ?: source.proxyConfig
        SshConnectionConfigPatch.ProxyParams.Type.HTTP -> SshProxyConfig.HTTP(proxyPatch.proxyHost, proxyPatch.proxyPort, credentials)
        SshConnectionConfigPatch.ProxyParams.Type.SOCKS -> SshProxyConfig.SOCKS(proxyPatch.proxyHost, proxyPatch.proxyPort, credentials)
      }
    }
    else -> source.proxyConfig
  }

  // The credentials' methods are combined with source.authMethods by the plus operator, and
  // OPEN_SSH adds none of its own.
  val authMethods: AuthMethods = when (authType) {
    // Password credentials also allow keyboard-interactive login and a public-key method with no
    // key files and the agent turned off.
    AuthType.PASSWORD -> AuthMethod.Password + AuthMethod.KeyboardInteractive + AuthMethod.PublicKey(*emptyArray<Path>(),
                                                                                             agent = AuthMethod.PublicKey.Agent.NO)
    AuthType.KEY_PAIR -> {
      // privateKeyFile must not be null here, or the !! throws; an empty path gives a PublicKey
      // method with an empty key list.
      val publicKeyFile = privateKeyFile!!.takeIf { it.isNotEmpty() }?.let { Paths.get(it) }

      AuthMethod.PublicKey(listOfNotNull(publicKeyFile), AuthMethod.PublicKey.Agent.NO).toAuthMethods()
    }
    AuthType.OPEN_SSH -> AuthMethods.empty
  } + source.authMethods

  // Skipping verification takes priority. Otherwise a patch host key verifier builds an
  // OpenSSH-like verifier, and with neither the source verifier is kept.
  val newHostKeyVerifier: SshHostKeyVerifier = isSkippingHostKeyVerification
                                               .takeIf { it }
                                               ?.let { PromiscuousSshHostKeyVerifier }
                                               ?: connectionConfigPatch
                                                 ?.hostKeyVerifier
                                                 ?.let {
                                                   val oldOpenSsh = source.hostKeyVerifier as? OpenSshLikeHostKeyVerifier

                                                   // Each argument takes the patch value, then the old
                                                   // OpenSSH-like verifier's value, then a default: the
                                                   // default known hosts files, ASK, no hashing, or
                                                   // dialogs allowed.
                                                   OpenSshLikeHostKeyVerifier(
                                                     oldOpenSsh?.knownHostsFiles ?: OpenSSHConfigUtil.defaultKnownHostsFiles.map { it.toFile() },
                                                     it.strictHostKeyChecking ?: oldOpenSsh?.strictHostKeyChecking ?: StrictHostKeyChecking.ASK,
                                                     it.hashKnownHosts ?: oldOpenSsh?.hashKnownHosts ?: false,
                                                     oldOpenSsh?.allowDialogs ?: true
                                                   )
                                                 } ?: source.hostKeyVerifier
  // A patched interval is paired with the fixed value 3; without one the source setting stays.
  val newServerAlive = connectionConfigPatch?.serverAliveInterval?.let { ServerAlive(it, 3) }
                       ?: source.serverAlive

  val newConnectionConfig = source.copy(
    user = newUser,
    port = newPort,
    proxyConfig = proxyConfig,
    authMethods = authMethods,
    hostKeyVerifier = newHostKeyVerifier,
    serverAlive = newServerAlive
  )

  // For example, key "port" from 22 to 2222 prints "  port: 22" and then "-> 2222" after five
  // spaces (key length plus one).
  val diff = sshConnectionConfigDiff(source, newConnectionConfig).joinToString("\n") { (key, oldValue, newValue) ->
    "  $key: $oldValue\n${" ".repeat(key.length + 1)}-> $newValue"
  }

  if (diff.isNotEmpty()) LOG.debug("Change after applying remote credentials for host $host:\n$diff")
  else LOG.debug("No changes after applying remote credentials for host $host.")

  return newConnectionConfig
}
