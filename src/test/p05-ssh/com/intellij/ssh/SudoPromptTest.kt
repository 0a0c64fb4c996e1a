/*
 * Tests interactWithSudoOverSsh and SudoPromptFiniteStateMachine using an in-memory ExecChannel
 * whose stdout and stderr are fixed strings and whose stdin is captured. RunViaSudoInfo supplies a
 * prompt text and a success mark. The tests expect the prompt to be answered with the password
 * plus a newline, the mark line to be removed from the stream that carried it, and the rest of the
 * output to pass through. Without a PTY the exchange happens on stderr; with one, it happens on
 * stdout.
 */
package com.intellij.ssh

import com.google.common.net.HostAndPort
import com.intellij.ssh.channels.ExecChannel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

class SudoPromptTest {
  private val info = RunViaSudoInfo("PROMPT:", "OK_MARK")

  /**
   * Every write to outputStream lands in written, so a test can read exactly what was sent as the
   * password. close only sets a flag, which isClosed and isConnected read.
   */
  private class FakeExecChannel(stdout: String, stderr: String, override val hasPty: Boolean) : ExecChannel {
    val written = ByteArrayOutputStream()
    var closed = false
    override val inputStream: InputStream = ByteArrayInputStream(stdout.toByteArray())
    override val errorStream: InputStream = ByteArrayInputStream(stderr.toByteArray())
    override val outputStream: OutputStream = written
    // Throws if touched, so the test fails loudly if the code under test reaches for the session.
    override val sshSession: SshSession get() = error("not used")
    override fun close() { closed = true }
    override fun isClosed(): Boolean = closed
    override fun isConnected(): Boolean = !closed
    override fun getLocalTunnel(remotePort: Int): HostAndPort? = null
    override fun getExitStatus(): Int = 0
  }

  @Test
  fun `the sudo prompt on stderr is answered and hidden, the command's output stays`() {
    val channel = FakeExecChannel("result\n", "PROMPT:OK_MARK\nwarning\n", hasPty = false)
    val patched = interactWithSudoOverSsh(channel, info) { "secret" }
    // The password is written exactly once, followed by a single "\n".
    assertEquals("secret\n", channel.written.toString())
    // The "PROMPT:OK_MARK\n" line is consumed from stderr; only the "warning\n" line remains.
    assertEquals("warning\n", patched.errorStream.readAllBytes().decodeToString())
    assertEquals("result\n", patched.inputStream.readAllBytes().decodeToString())
    // A successful exchange leaves the channel open.
    assertFalse(channel.closed)
  }

  @Test
  fun `under a PTY the prompt is read from the output, and a password-less sudo needs no answer`() {
    // Under a PTY the mark arrives on stdout with CRLF and no prompt before it. The password
    // callback, which would throw, is therefore never called.
    val channel = FakeExecChannel("OK_MARK\r\nresult\r\n", "", hasPty = true)
    val patched = interactWithSudoOverSsh(channel, info) { error("no password is asked") }
    // The mark line is dropped together with its "\r\n".
    assertEquals("result\r\n", patched.inputStream.readAllBytes().decodeToString())
  }

  @Test
  fun `a cancelled password, a wrong password or an ended stream fail and close the channel`() {
    val cancelled = FakeExecChannel("", "PROMPT:", hasPty = false)
    // A callback returning null means no password is available. The call returns normally but
    // closes the channel.
    interactWithSudoOverSsh(cancelled, info) { null }
    assertTrue(cancelled.closed)

    // A second prompt after "Sorry, try again." counts as a wrong password, so the first element
    // of doWork's result is false.
    val wrong = SudoPromptFiniteStateMachine(ByteArrayOutputStream(), ByteArrayInputStream("PROMPT:\nSorry, try again.\nPROMPT:".toByteArray()),
                                             false, info) { "bad" }
    assertFalse(wrong.doWork().first)

    // With neither a prompt nor the mark in the input, doWork fails and returns the unread input
    // unchanged as its second element.
    val (success, rest) = SudoPromptFiniteStateMachine(ByteArrayOutputStream(), ByteArrayInputStream("sudo: not found\n".toByteArray()),
                                                       false, info) { "x" }.doWork()
    assertFalse(success)
    assertEquals("sudo: not found\n", rest.readAllBytes().decodeToString())
  }
}
