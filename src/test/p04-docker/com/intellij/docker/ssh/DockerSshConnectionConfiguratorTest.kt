package com.intellij.docker.ssh

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.utils.ExternalToolException
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import host.Launcher
import java.net.ServerSocket
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class DockerSshConnectionConfiguratorTest {
  @TempDir
  lateinit var folder: Path

  private val machine = SshConfig().apply { host = "127.0.0.1"; username = "docker" }

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    SshConfigManager.getInstance(null).configs.add(machine)
  }

  @AfterEach
  fun close() {
    SshConfigManager.getInstance(null).configs.remove(machine)
  }

  private fun sshConnection(configId: String?) = DockerCloudConfiguration().apply {
    customConfiguratorId = "DockerSshConnectionConfigurator"
    contributedData = configId?.let { linkedMapOf("DockerSshConnectionConfigurator.SshConfigId" to it) }
  }

  @Test
  fun `an unreachable SSH machine fails the connection`() {
    machine.port = ServerSocket(0).use { it.localPort }
    machine.keyPath = folder.resolve("id_ed25519").toString()
    assertThrows<ExternalToolException> { runBlocking { sshConnection(machine.id).createConnectionConfig() } }
  }

  @Test
  fun `an SSH connection needs a saved machine with key-pair auth`() {
    val none = assertThrows<IllegalStateException> { runBlocking { sshConnection(null).createConnectionConfig() } }
    assertEquals("SSH machine required", none.message)
    assertThrows<IllegalArgumentException> { runBlocking { sshConnection("gone").createConnectionConfig() } }
    machine.authType = AuthType.PASSWORD
    val password = assertThrows<IllegalArgumentException> { runBlocking { sshConnection(machine.id).createConnectionConfig() } }
    assertEquals("Only key-pair ssh auth type is supported for docker connections.", password.message)
  }

  @Test
  fun `the chosen machine is applied to the connection and reset from it`() = runBlocking {
    val configurator = DockerConnectionConfigurator.findById("DockerSshConnectionConfigurator")!!
    val editor = configurator.createEditor()!!
    val saved = sshConnection(machine.id)
    editor.resetFrom(saved)
    val applied = DockerCloudConfiguration()
    editor.applyTo(applied)
    assertEquals(mapOf("DockerSshConnectionConfigurator.SshConfigId" to machine.id), applied.contributedData)
    assertEquals(false, configurator.isEditorModified(editor, saved))
  }
}
