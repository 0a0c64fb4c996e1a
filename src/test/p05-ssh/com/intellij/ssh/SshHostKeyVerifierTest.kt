/*
 * Tests OpenSshLikeHostKeyVerifier against known_hosts files written to temp files. It checks how
 * each StrictHostKeyChecking policy treats a matching key, an unknown host and a changed key, when
 * new entries are appended, and in what form they are written. It ends by connecting to a
 * LocalSshd whose known_hosts entry has been swapped. Verifiers are rebuilt for every check from
 * the same file, so the file is the only shared state, and an entry one verifier accepts is seen
 * by the next.
 */
package com.intellij.ssh

import com.intellij.remote.StrictHostKeyChecking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

class SshHostKeyVerifierTest {
  private val key = "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIOMqqnkVzrm0SdG6UOoqKLsabgH5C9okWi0dh2l9GKJl"
  private val otherKey = "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIBBBBnkVzrm0SdG6UOoqKLsabgH5C9okWi0dh2l9GKJl"

  /**
   * Lines are joined with "\n" and no trailing newline is added. With no arguments the file is
   * created empty.
   */
  private fun knownHosts(vararg lines: String): File = Files.createTempFile("known_hosts", "").toFile().apply { writeText(lines.joinToString("\n")) }

  /**
   * Fixes the key type and fingerprint, so each check differs only in host, port and the key line
   * offered.
   */
  private fun OpenSshLikeHostKeyVerifier.check(host: String, port: Int, line: String) = verify(host, port, "ssh-ed25519", "SHA256:x", line)

  @Test
  fun `known keys pass, unknown and changed keys follow the policy`() {
    // The second entry uses the bracketed "[host]:port" form inside a comma-separated host list.
    // The later checks therefore expect otherKey to be known for example.org only on port 2222,
    // and key only on port 22.
    val file = knownHosts("example.org $key", "[example.org]:2222,other $otherKey")
    // The first trailing flag controls hashed writing, as the next test shows. Both trailing flags
    // stay false here.
    fun verifier(policy: StrictHostKeyChecking) = OpenSshLikeHostKeyVerifier(listOf(file), policy, false, false)

    assertTrue(verifier(StrictHostKeyChecking.YES).check("example.org", 22, key))
    assertTrue(verifier(StrictHostKeyChecking.YES).check("example.org", 2222, otherKey))

    assertFalse(verifier(StrictHostKeyChecking.YES).check("new.org", 22, key))
    assertFalse(verifier(StrictHostKeyChecking.ASK).check("new.org", 22, key)) // dialogs off: declined
    // ACCEPT_NEW refuses a changed key, even though it accepts an unknown host further down.
    assertFalse(verifier(StrictHostKeyChecking.ACCEPT_NEW).check("example.org", 22, otherKey)) // changed
    assertFalse(verifier(StrictHostKeyChecking.ASK).check("example.org", 22, otherKey))
    // NO accepts the mismatching key without recording it, as the line count that follows
    // confirms.
    assertTrue(verifier(StrictHostKeyChecking.NO).check("example.org", 22, otherKey))
    assertEquals(2, file.readLines().size) // nothing was added so far

    // ACCEPT_NEW appends new.org to the file, which is why a fresh YES verifier accepts it on the
    // next line.
    assertTrue(verifier(StrictHostKeyChecking.ACCEPT_NEW).check("new.org", 22, key))
    assertTrue(verifier(StrictHostKeyChecking.YES).check("new.org", 22, key))
  }

  @Test
  fun `new keys are written hashed when asked to, and hashed entries are recognised`() {
    val file = knownHosts()
    // The third argument true makes new entries be written hashed. Policy NO accepts the unknown
    // host and still records it in the empty file.
    val verifier = OpenSshLikeHostKeyVerifier(listOf(file), StrictHostKeyChecking.NO, true, false)
    assertTrue(verifier.check("secret.host", 2022, key))
    val line = file.readLines().single()
    // A hashed entry starts with the "|1|" marker and must not contain the plain host name.
    assertTrue(line.startsWith("|1|"), line)
    assertFalse(line.contains("secret.host"))
    // copy keeps the file list and the hashing flag, so the strict verifier reads the entry just
    // written.
    val strict = verifier.copy(strictHostKeyChecking = StrictHostKeyChecking.YES)
    assertTrue(strict.check("secret.host", 2022, key))
    // The hashed entry was recorded for port 2022, so the same host on port 22 does not match it.
    assertFalse(strict.check("secret.host", 22, key))
  }

  @Test
  fun `a real server's key is checked against known_hosts`() {
    val sshd = LocalSshd.start()
    sshd.use {
      val config = it.connectionBuilder().buildSessionConfig()
      // The first check uses the server's own known_hosts, which holds its real key.
      assertTrue(SshConnectionService.getInstance().checkCanAuthenticate(config, false))
      // writeString replaces the file rather than appending to it. The only entry for this host
      // and port now carries the wrong key, so a config built afterwards sees a changed key and
      // connect throws.
      Files.writeString(it.knownHosts, "[127.0.0.1]:${it.port} $otherKey\n")
      val changed = it.connectionBuilder().buildSessionConfig()
      org.junit.jupiter.api.Assertions.assertThrows(SshTransportException::class.java) {
        com.intellij.ssh.impl.SshConnection(it.user, "127.0.0.1", it.port).connect(changed)
      }
    }
  }
}
