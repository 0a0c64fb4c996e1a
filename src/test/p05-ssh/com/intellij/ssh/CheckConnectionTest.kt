/*
 * Runs checkConnection against the shared test sshd using key credentials. It checks that a
 * missing key file or an empty user name fails with the bundle's message before any connection is
 * made, and that getMessage turns nested exceptions into short one-line texts. Each test starts
 * from a fresh holder made by credentials(), so edits applied in one test never reach another.
 */
package com.intellij.ssh

import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentialsHolder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.ConnectException
import java.net.UnknownHostException
import java.time.Duration

class CheckConnectionTest : SshdTestBase() {
  /**
   * Points at the SshdTestBase server by IP and port. Host key verification is skipped, so the
   * check succeeds without any known_hosts entry for this server.
   */
  private fun credentials() = RemoteCredentialsHolder().apply {
    host = "127.0.0.1"
    port = sshd.port
    userName = sshd.user
    authType = AuthType.KEY_PAIR
    privateKeyFile = sshd.clientKey.toString()
    isSkippingHostKeyVerification = true
  }

  @Test
  fun `stored key credentials connect within the time budget`() {
    assertTrue(credentials().checkConnection(Duration.ofSeconds(20), null, allowDialogs = false))
  }

  @Test
  fun `invalid credentials are reported before any connection`() {
    val noKey = credentials().apply { privateKeyFile = "/no/such/key" }
    // The key check fails with a RuntimeException whose message embeds the missing path exactly as
    // it was given.
    val error = assertThrows(RuntimeException::class.java) { noKey.checkConnection(Duration.ofSeconds(5), null, allowDialogs = false) }
    assertEquals(SshBundle.message("ssh.credentials.key.not.found", "/no/such/key"), error.message)

    val noUser = credentials().apply { userName = "" }
    assertEquals(SshBundle.message("ssh.credentials.user.empty"),
                 assertThrows(RuntimeException::class.java) { noUser.checkConnection(Duration.ofSeconds(5), null, allowDialogs = false) }.message)
  }

  @Test
  fun `errors become short messages`() {
    val refused = SshTransportException("Connection to host failed", ConnectException("Connection refused"))
    // With the flag false, the innermost cause's message ("Connection refused") is expected, not
    // the outer or transport text.
    assertEquals("Connection refused", getMessage(RuntimeException("outer", refused), false))
    // With the flag true, the outer message is kept and the SshException text is appended in
    // parentheses.
    assertEquals("outer (Connection to host failed)", getMessage(RuntimeException("outer", SshException("Connection to host failed")), true))
    assertEquals(SshBundle.message("host.not.found"), getMessage(RuntimeException("x", UnknownHostException("nohost")), false))
    // Line breaks are removed outright, not replaced by spaces.
    assertEquals("line1line2", getMessage(RuntimeException("line1\nline2"), false))
  }
}
