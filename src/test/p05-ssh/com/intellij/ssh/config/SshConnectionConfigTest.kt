/*
 * Tests how a base SshConnectionConfig is changed by stored RemoteCredentialsHolder values
 * (including their SshConnectionConfigPatch) and by parsed OpenSSH client configuration. Every
 * case starts from the same source: user local, port 22, keyboard-interactive only, and
 * known_hosts /kh with YES and hashed writing. The tests check which fields are overridden, which
 * are kept, and how auth methods, host key checking, keep-alive and proxy are assembled. The
 * OpenSSH part writes a user file and a system file to a temp directory, loads them alongside a
 * missing third path, and feeds one resolved host into applyOpenSshConfig.
 */
package com.intellij.ssh.config

import com.intellij.credentialStore.Credentials
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.remote.StrictHostKeyChecking
import com.intellij.ssh.OpenSshLikeHostKeyVerifier
import com.intellij.ssh.PromiscuousSshHostKeyVerifier
import com.intellij.ssh.applyOpenSshConfig
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

class SshConnectionConfigTest {
  private val source = SshConnectionConfig(
    host = "example.org", port = 22, user = "local",
    authMethods = AuthMethod.KeyboardInteractive.toAuthMethods(),
    hostKeyVerifier = OpenSshLikeHostKeyVerifier(listOf(File("/kh")), StrictHostKeyChecking.YES, true, false),
  )

  @Test
  fun `stored credentials and the connection patch are merged into the config`() {
    val credentials = RemoteCredentialsHolder().apply {
      host = "example.org"
      port = 2200
      userName = "deploy"
      authType = AuthType.KEY_PAIR
      privateKeyFile = "/keys/id"
      connectionConfigPatch = SshConnectionConfigPatch().apply {
        serverAliveInterval = 30
        hostKeyVerifier = SshConnectionConfigPatch.HostKeyVerifier().apply { strictHostKeyChecking = StrictHostKeyChecking.ACCEPT_NEW }
        proxyParams = SshConnectionConfigPatch.ProxyParams(SshConnectionConfigPatch.ProxyParams.Type.HTTP, "proxy", 3128,
                                                           SshConnectionConfigPatch.ProxyParams.ProxyAuthData().apply {
                                                             authType = SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType.USER_AND_PASSWORD
                                                             username = "pu"
                                                             password = "pp"
                                                           })
      }
    }

    // Host, port and user come from the holder. Keep-alive, strictness and proxy come from its
    // patch.
    val config = credentials.changeSshConnectionConfig(source)

    assertEquals("deploy", config.user)
    assertEquals(2200, config.port)
    // KEY_PAIR puts a PublicKey method (with the stored key file and no agent) ahead of the
    // source's keyboard-interactive method, which is kept.
    assertEquals(AuthMethods(listOf(AuthMethod.PublicKey(listOf(Paths.get("/keys/id")), AuthMethod.PublicKey.Agent.NO), AuthMethod.KeyboardInteractive)),
                 config.authMethods)
    // Only the strictness changes. The file list and hashing flag come from the source verifier.
    assertEquals(OpenSshLikeHostKeyVerifier(listOf(File("/kh")), StrictHostKeyChecking.ACCEPT_NEW, true, false), config.hostKeyVerifier)
    // The patch sets only the interval; the second value comes out as 3.
    assertEquals(ServerAlive(30, 3), config.serverAlive)
    // A USER_AND_PASSWORD proxy login becomes Credentials on an HTTP proxy config.
    assertEquals(SshProxyConfig.HTTP("proxy", 3128, Credentials("pu", "pp")), config.proxyConfig)
    // an explicit "no proxy" drops the proxy of the config it patches
    credentials.connectionConfigPatch!!.proxyParams = SshConnectionConfigPatch.ProxyParams()
    // This patches the result of the first merge, so the proxy dropped here is the one set just
    // above.
    assertNull(credentials.changeSshConnectionConfig(config).proxyConfig)
  }

  @Test
  fun `password auth offers keyboard-interactive too, and skipping verification trusts every key`() {
    val credentials = RemoteCredentialsHolder().apply {
      // An empty user name counts as unset, so the source user "local" survives.
      userName = ""
      authType = AuthType.PASSWORD
      isSkippingHostKeyVerification = true
    }
    val config = credentials.changeSshConnectionConfig(source)
    assertEquals("local", config.user)
    // Password auth yields Password, KeyboardInteractive, an empty PublicKey without agent, and
    // then the source's KeyboardInteractive. The duplicate is not removed.
    assertEquals(listOf(AuthMethod.Password, AuthMethod.KeyboardInteractive, AuthMethod.PublicKey(emptyList(), AuthMethod.PublicKey.Agent.NO),
                        AuthMethod.KeyboardInteractive), config.authMethods.methods)
    // Skipping verification installs the PromiscuousSshHostKeyVerifier singleton, which is checked
    // by identity.
    assertSame(PromiscuousSshHostKeyVerifier, config.hostKeyVerifier)
    // The holder has no proxy params, and the result has no proxy.
    assertNull(config.proxyConfig)
  }

  @Test
  fun `the OpenSSH configuration takes host blocks in order, the first value winning, the user file before the system file`() {
    val dir = Files.createTempDirectory("ssh-config")
    val user = dir.resolve("config").also {
      Files.writeString(it, """
        # comment
        Host web*.example.org !web-old.example.org
          HostName %h.internal
          User deploy
          IdentityFile ~/.ssh/web_key
        Host *
          User nobody
          Port 2222
          IdentityFile=/keys/default
      """.trimIndent())
    }
    val system = dir.resolve("ssh_config").also { Files.writeString(it, "Host *\n  Port 22\n  StrictHostKeyChecking accept-new\n  ServerAliveInterval 15\n") }
    // The user file comes first and the system file second. The missing path is tolerated.
    val client = OpenSSHConfigUtil.loadClientConfig(listOf(user, system, dir.resolve("absent")))

    val web = client.getConfig("web1.example.org")
    // %h expands to the host name that was looked up: "web1.example.org" becomes
    // "web1.example.org.internal".
    assertEquals("web1.example.org.internal", web.getHostname())
    assertEquals("deploy", web.getUser())
    // Port 2222 from the user file's "Host *" beats the system file's Port 22, because the first
    // value found wins.
    assertEquals(2222, web.getPort())
    // IdentityFile collects every value rather than keeping the first: both matching blocks
    // contribute, in file order. The "=" form is read like a space.
    assertArrayEquals(arrayOf("~/.ssh/web_key", "/keys/default"), web.getValues("identityfile"))

    val old = client.getConfig("web-old.example.org")
    // The negated pattern keeps web-old out of the first block. It therefore has no HostName and
    // takes User nobody from "Host *".
    assertNull(old.getHostname())
    assertEquals("nobody", old.getUser())

    val applied = applyOpenSshConfig(source, web)
    assertEquals("web1.example.org.internal", applied.host)
    assertEquals(2222, applied.port)
    // "~" is expanded against the user.home property, and the identity files form a PublicKey
    // method placed first.
    assertEquals(AuthMethod.PublicKey(listOf(Paths.get(System.getProperty("user.home"), ".ssh/web_key"), Paths.get("/keys/default")),
                                      AuthMethod.PublicKey.Agent.NO), applied.authMethods.methods.first())
    // StrictHostKeyChecking and ServerAliveInterval appear only in the system file, yet still
    // reach the result. The keep-alive count again comes out as 3.
    assertEquals(StrictHostKeyChecking.ACCEPT_NEW, (applied.hostKeyVerifier as OpenSshLikeHostKeyVerifier).strictHostKeyChecking)
    assertEquals(ServerAlive(15, 3), applied.serverAlive)
    dir.toFile().deleteRecursively()
  }
}
