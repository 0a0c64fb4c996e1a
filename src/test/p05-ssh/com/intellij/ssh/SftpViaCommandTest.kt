/*
 * Opens SFTP channels by running sftp-server as a server command, both directly and through a
 * script that takes sudo's -S and -p options. The right password gives a working channel and a
 * wrong one gives an AuthFailSshTransportException. Both tests are skipped when sftp-server is not
 * executable at the fixed path.
 */
package com.intellij.ssh

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/**
 * SFTP started by a server command instead of the subsystem, directly or through a sudo that asks for a password.
 */
class SftpViaCommandTest : SshdTestBase() {
  private val sftpServer = "/usr/lib/openssh/sftp-server"

  /** Stands in for sudo: "-S -p PROMPT -- command...", prompts on stderr, reads the password from stdin. */
  private fun fakeSudo(): File = Files.createTempFile("fake-sudo", "").toFile().apply {
    // The script drops -S, keeps the value after -p as the prompt and drops "--", purely by
    // position, so it depends on that exact argument order. It prints the prompt to stderr, reads
    // one stdin line as the password, and execs the command only when the line equals "secret";
    // otherwise it prints sudo's retry text and exits 1.
    writeText("""
      #!/bin/sh
      shift; shift; prompt="${'$'}1"; shift; shift
      printf '%s' "${'$'}prompt" >&2
      read -r password
      [ "${'$'}password" = secret ] || { echo "Sorry, try again." >&2; exit 1; }
      exec "${'$'}@"
    """.trimIndent() + "\n")
    setExecutable(true)
  }

  @Test
  fun `SFTP runs through a sudo that is given the password`() {
    assumeTrue(File(sftpServer).canExecute())
    val sudo = fakeSudo()
    // The password supplier returns "secret", the value the script accepts.
    val config = SftpChannelConfig(SftpChannelConfig.Command(sftpServer, SftpChannelConfig.SudoCommand(sudo.path) { "secret" }))
    val sftp = sshd.connectionBuilder().openSftpChannel(config)
    // Listing the script's own directory shows the channel works; single() fails if the name is
    // missing or appears twice.
    assertEquals(sudo.name, sftp.ls(sudo.parent).map { it.name }.single { it == sudo.name })
    sftp.close()

    val plain = sshd.connectionBuilder().openSftpChannel(SftpChannelConfig(SftpChannelConfig.Command(sftpServer)))
    // Without sudo the command runs directly, and since both sides share one filesystem,
    // canonicalize("/") must match the local canonical root.
    assertEquals(File("/").canonicalPath, plain.canonicalize("/"))
    plain.close()
    sudo.delete()
  }

  @Test
  fun `a refused sudo password is an authentication failure`() {
    assumeTrue(File(sftpServer).canExecute())
    val sudo = fakeSudo()
    val config = SftpChannelConfig(SftpChannelConfig.Command(sftpServer, SftpChannelConfig.SudoCommand(sudo.path) { "wrong" }))
    val error = assertThrows(AuthFailSshTransportException::class.java) { sshd.connectionBuilder().openSftpChannel(config) }
    // Only the text before the first colon is fixed; the rest of the message is not checked.
    assertEquals("Sudo authorization cancelled", error.message!!.substringBefore(':'))
    sudo.delete()
  }
}
