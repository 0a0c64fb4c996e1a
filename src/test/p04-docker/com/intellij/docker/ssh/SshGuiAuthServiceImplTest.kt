/*
 * Checks the askpass environment SshGuiAuthService gives to ssh: an executable script, a UUID
 * handler id, the built-in server port, forced askpass use and DISPLAY. It also checks that a
 * second call returns an equal map.
 */
package com.intellij.docker.ssh

import com.intellij.docker.auth.SshGuiAuthService
import host.Launcher
import java.io.File
import java.nio.file.Path
import java.util.UUID
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SshGuiAuthServiceImplTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the registered service gives ssh the askpass script, its handler and the IDE's port`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))

    val envs = SshGuiAuthService.getInstance().askPassEnvs
    val script = File(envs.getValue("SSH_ASKPASS"))
    assertTrue(script.isFile && script.canExecute(), script.toString())
    // Parsing is the whole check: fromString throws if the handler value is not a UUID.
    UUID.fromString(envs.getValue("INTELLIJ_SSH_ASKPASS_HANDLER"))
    assertEquals(BuiltInServerManager.getInstance().port.toString(), envs["INTELLIJ_SSH_ASKPASS_PORT"])
    assertEquals("force", envs["SSH_ASKPASS_REQUIRE"])
    // A blank or unset DISPLAY falls back to :0.0.
    assertEquals(System.getenv("DISPLAY")?.takeIf { it.isNotBlank() } ?: ":0.0", envs["DISPLAY"])
    assertEquals(envs, SshGuiAuthService.getInstance().askPassEnvs)
  }
}
