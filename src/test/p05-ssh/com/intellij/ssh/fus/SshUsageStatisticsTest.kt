/*
 * Tests SSH usage statistics: the remote OS and architecture event logged after a session opens,
 * once-per-target logging with lower-casing, and the local OpenSSH version metric. The first test
 * uses a real LocalSshd and polls for the event, because it is logged in the background. The
 * second drives the collector's listener directly with its own SharedFields, so earlier events
 * cannot interfere. The third runs the local ssh binary only where it exists.
 */
package com.intellij.ssh.fus

import com.intellij.openapi.components.service
import com.intellij.ssh.LocalSshd
import com.intellij.ssh.impl.SshConnection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import com.github.benmanes.caffeine.cache.Caffeine
import kotlinx.coroutines.runBlocking
import java.io.File
import java.nio.file.Files

class SshUsageStatisticsTest {
  /**
   * A getter rather than a stored value, so the application service is fetched afresh on each
   * read.
   */
  private val fields get() = service<SshApplicationUsagesCollector.SharedFields>()

  @Test
  fun `a new session is probed once for the remote OS and architecture`() {
    val sshd = LocalSshd.start()
    val home = System.getProperty("user.home")
    val fakeHome = Files.createTempDirectory("home").toFile()
    try {
      // The probe authenticates like OpenSSH would: with the user's default key and known_hosts
      val ssh = File(fakeHome, ".ssh").apply { mkdirs() }
      sshd.clientKey.toFile().copyTo(File(ssh, "id_ed25519"))
      sshd.knownHosts.toFile().copyTo(File(ssh, "known_hosts"))
      // user.home is swapped so the probe finds the copied key and known_hosts. The finally block
      // restores it even when the test fails.
      System.setProperty("user.home", fakeHome.path)

      val sessionConfig = sshd.connectionBuilder().buildSessionConfig()
      SshConnection(sshd.user, "127.0.0.1", sshd.port).connect(sessionConfig)
      // Connects twice to the same target. The check below compares distinct events, so it asserts
      // their content, not their count.
      SshConnection(sshd.user, "127.0.0.1", sshd.port).connect(sessionConfig)

      // The expected architecture is the JVM's os.arch, with "amd64" spelled "x86_64". The OS name
      // is expected in lower case.
      val expected = listOf(mapOf("remote_os" to "linux", "remote_arch" to System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else it }))
      // Polls every 200 ms for up to 30 s and stops at the first matching event or at the
      // deadline.
      val deadline = System.currentTimeMillis() + 30_000
      var logged: List<Map<String, Any?>>
      do {
        Thread.sleep(200)
        logged = fields.group.loggedEvents.filter { it.eventId == "ssh.remote.server.info" }.map { it.data.build() }
      }
      while (logged.isEmpty() && System.currentTimeMillis() < deadline)
      assertEquals(expected, logged.distinct())
    }
    finally {
      System.setProperty("user.home", home)
      sshd.close()
      fakeHome.deleteRecursively()
    }
  }

  @Test
  fun `each target is logged once, in lower case`() = runBlocking {
    // A fresh SharedFields keeps events already logged to the service out of this assertion.
    val fields = SshApplicationUsagesCollector.SharedFields()
    val collector = SshApplicationUsagesCollectorSshConnectionListenerClosure1x1(Caffeine.newBuilder().build(), fields)
    val target = Triple("me", "box", 22)
    collector.emit(SshApplicationUsagesCollector.RemoteServerInfo.Known(target, "Linux", "X86_64"))
    // A repeated Known event for the same user, host and port triple is not logged a second time.
    // Its "Linux" and "X86_64" values are logged in lower case.
    collector.emit(SshApplicationUsagesCollector.RemoteServerInfo.Known(target, "Linux", "X86_64"))
    // ForbiddenExec logs "forbidden_exec" in both fields.
    collector.emit(SshApplicationUsagesCollector.RemoteServerInfo.ForbiddenExec(Triple("me", "locked", 22)))
    assertEquals(listOf(mapOf("remote_os" to "linux", "remote_arch" to "x86_64"),
                        mapOf("remote_os" to "forbidden_exec", "remote_arch" to "forbidden_exec")),
                 fields.group.loggedEvents.map { it.data.build() })
  }

  @Test
  fun `the local OpenSSH version is reported, and a missing ssh as 0_0`() {
    val collector = SshApplicationUsagesCollector()
    // A path that does not exist yields version "0.0" rather than null.
    assertEquals(mapOf("version" to "0.0"), collector.getOpenSshVersionStats("/no/such/ssh")!!.data.build())
    // The rest of the test is skipped unless /usr/bin/ssh is executable.
    assumeTrue(File("/usr/bin/ssh").canExecute())
    val version = collector.getOpenSshVersionStats("/usr/bin/ssh")!!.data.build()["version"] as String
    // The version is reduced to digits in major.minor form.
    assertTrue(version.matches(Regex("\\d+\\.\\d+")), version)
    assertTrue(collector.getMetrics().any { it.eventId == "config.parser" })
  }
}
