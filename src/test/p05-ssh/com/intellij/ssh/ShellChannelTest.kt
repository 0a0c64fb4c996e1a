/*
 * Opens an interactive shell with a PTY on the test sshd, sets the PTY size, types one line of
 * commands, and checks the output and the exit status.
 */
package com.intellij.ssh

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class ShellChannelTest : SshdTestBase() {
  @Test
  fun `an interactive shell under a PTY runs what is typed and reports its exit status`() {
    val process = sshd.connectionBuilder().shellChannelBuilder().withAllocatePty(true).execute()
    // Sets 100 columns and 30 rows, so stty size, which prints rows then columns, must output "30
    // 100".
    process.setPtySize(100, 30, 0, 0)
    process.outputStream.write("stty size; echo done-\$((6*7)); exit 5\n".toByteArray())
    process.outputStream.flush()
    // The exit at the end of the typed line ends the session, so readAllBytes returns.
    val output = process.inputStream.readAllBytes().decodeToString()
    assertTrue(process.waitFor(10, TimeUnit.SECONDS))
    assertTrue(output.contains("30 100"), output)
    // The PTY echoes the typed line, but only the shell's evaluation produces "done-42", so this
    // proves the command ran.
    assertTrue(output.contains("done-42"), output)
    assertEquals(5, process.exitValue())
  }
}
