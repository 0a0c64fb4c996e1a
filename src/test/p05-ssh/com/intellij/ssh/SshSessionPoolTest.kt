/*
 * Runs one LocalSshd for the whole class and tests session handling against it: reuse through a
 * connection builder, keep-alive, disposal, a refused authentication method, a refused host key
 * and cancellation. Five of the six tests connect through freshConnection, so each gets its own
 * SshConnection rather than the session the builder reuses. The first test deliberately goes
 * through the builder to show that reuse.
 */
package com.intellij.ssh

import com.intellij.ssh.impl.SshConnection
import com.intellij.openapi.progress.EmptyProgressIndicator
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SshSessionPoolTest {
  private lateinit var sshd: LocalSshd

  @BeforeAll
  fun startServer() {
    sshd = LocalSshd.start()
  }

  @AfterAll
  fun stopServer() {
    // The guard keeps a failed start from causing a second error when the uninitialized property
    // is read.
    if (::sshd.isInitialized) sshd.close()
  }

  private fun freshConnection() = SshConnection(sshd.user, "127.0.0.1", sshd.port)

  @Test
  fun `a session is opened once and reused, and a disconnected one is replaced`() {
    val builder = sshd.connectionBuilder()
    val first = builder.connect()
    assertTrue(first.isConnected)
    // A second connect through the same builder hands back the very same session object.
    assertSame(first, builder.connect())

    first.disconnect()
    // Once the cached session is disconnected, the builder opens a new one instead of returning
    // the dead session.
    val second = builder.connect()
    assertNotSame(first, second)
    assertTrue(second.isConnected)
  }

  @Test
  fun `a session with keep-alive stays connected while the server answers`() {
    // The first value is the keep-alive interval in seconds; the config tests turn a
    // serverAliveInterval of 30 into ServerAlive(30, 3).
    val builder = sshd.connectionBuilder().withSshConnectionConfig { it.copy(serverAlive = com.intellij.ssh.config.ServerAlive(1, 2)) }
    val session = freshConnection().connect(builder.buildSessionConfig())
    // The 2.5 s sleep spans more than two one-second intervals, so keep-alive rounds happen before
    // the check.
    Thread.sleep(2500)
    assertTrue(session.isConnected)
    session.disconnect()
  }

  @Test
  fun `dispose disconnects every session and refuses new ones`() {
    val sessionConfig = sshd.connectionBuilder().buildSessionConfig()
    val connection = freshConnection()
    val session = connection.connect(sessionConfig)
    // After dispose, the session it opened is disconnected, and further connects throw
    // IllegalStateException.
    connection.dispose()
    assertFalse(session.isConnected)
    assertThrows(IllegalStateException::class.java) { connection.connect(sessionConfig) }
  }

  @Test
  fun `a refused key is an authentication failure, and checkCanAuthenticate says no`() {
    val builder = sshd.connectionBuilder().withSshConnectionConfig {
      // Password becomes the only offered method. The test expects the server to refuse it, both
      // in the dry checkCanAuthenticate call and on a real connect.
      it.copy(authMethods = com.intellij.ssh.config.AuthMethods.empty + com.intellij.ssh.config.AuthMethod.Password)
    }
    assertFalse(builder.checkCanAuthenticate(false))
    assertThrows(AuthFailSshTransportException::class.java) { freshConnection().connect(builder.buildSessionConfig()) }
  }

  @Test
  fun `an unknown host key is refused under strict checking`() {
    val builder = sshd.connectionBuilder().withSshConnectionConfig {
      // An empty known_hosts list combined with YES means no key is known, so the server's key is
      // refused.
      it.copy(hostKeyVerifier = OpenSshLikeHostKeyVerifier(emptyList(), com.intellij.remote.StrictHostKeyChecking.YES, false, false))
    }
    assertThrows(SshTransportException::class.java) { freshConnection().connect(builder.buildSessionConfig()) }
  }

  @Test
  fun `a cancelled indicator stops the connect`() {
    // The indicator is cancelled before connect starts, so connect is expected to throw
    // ProcessCanceledException instead of completing.
    val indicator = EmptyProgressIndicator().apply { cancel() }
    val builder = sshd.connectionBuilder().withProgressIndicator(indicator)
    assertThrows(com.intellij.openapi.progress.ProcessCanceledException::class.java) {
      freshConnection().connect(builder.buildSessionConfig())
    }
  }
}
