/*
 * Exercises DockerCloudConfiguration as a stored remote server. One test saves a fully set
 * connection through RemoteServersManager and reads it back. The other tests check which settings
 * count as a local connection and how createConnectionConfig picks a configurator by
 * customConfiguratorId. Each test starts from a fresh launch on the temporary folder in open, and
 * that launch must report no failures. The Minikube and Colima tests check the failure path, so
 * they run only where those programs are not on PATH.
 */
package com.intellij.docker

import com.intellij.docker.agent.settings.DockerPathMappingImpl
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.utils.ExternalToolException
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.assertThrows

class DockerConnectionSettingsTest {
  @TempDir
  lateinit var folder: Path

  @BeforeEach
  fun open() {
    // The launcher's lines become the assertion message, so a failing launch shows what it
    // printed.
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
  }

  @Test
  fun `a configured connection is saved and read back`() {
    val manager = RemoteServersManager.getInstance()
    val server = manager.createServer(DockerCloudType.getInstance(), "Remote TCP")
    server.configuration.apply {
      customConfiguratorId = "DockerTcpConnectionConfigurator"
      apiUrl = "tcp://localhost:2376"
      certificatesPath = "/home/user/.docker/certs"
      pathMappings = listOf(DockerPathMappingImpl("/home/user/project", "/project"))
      contributedData = linkedMapOf("note" to "build host")
    }
    manager.addServer(server)

    // Round-trips the manager through its own state, so that the server looked up below is rebuilt
    // from saved data.
    manager.loadState(manager.getState())

    val loaded = manager.findByName("Remote TCP", DockerCloudType.getInstance())!!
    // A different instance shows the values came back through the saved state and not from the
    // object just added.
    assertNotSame(server, loaded)
    with(loaded.configuration) {
      assertEquals("DockerTcpConnectionConfigurator", customConfiguratorId)
      assertEquals("tcp://localhost:2376", apiUrl)
      assertEquals("/home/user/.docker/certs", certificatesPath)
      assertEquals(listOf(DockerPathMappingImpl("/home/user/project", "/project")), pathMappings)
      assertEquals(mapOf("note" to "build host"), contributedData)
      // The host is not set directly; it is derived from apiUrl.
      assertEquals("tcp://localhost:2376", connectionInfo.host)
      // Removes the server so it does not outlive this test in the manager.
      manager.removeServer(loaded)
    }
  }

  @Test
  fun `only sockets and pipes count as local unless the configurator decides`() {
    val config = DockerCloudConfiguration()
    // A unix socket URL with no configurator id counts as local.
    config.apiUrl = "unix:///var/run/docker.sock"
    assertTrue(config.hasLocalConnectionConfig())
    config.apiUrl = "tcp://localhost:2375"
    assertFalse(config.hasLocalConnectionConfig())
    // Naming the TCP configurator does not make a tcp URL local either.
    config.customConfiguratorId = "DockerTcpConnectionConfigurator"
    assertFalse(config.hasLocalConnectionConfig())
    // With the WSL configurator the same socket URL is no longer local, so the configurator's
    // choice wins over the URL check.
    config.customConfiguratorId = "DockerWslConnectionConfigurator"
    config.apiUrl = "unix:///var/run/docker.sock"
    assertFalse(config.hasLocalConnectionConfig())
  }

  @Test
  fun `a connection is configured through the configurator its id names`() = runBlocking {
    // An id that no configurator has is tolerated, and the apiUrl is used as set.
    val plain = DockerCloudConfiguration().apply { apiUrl = "tcp://localhost:2375"; customConfiguratorId = "no such kind" }
    assertEquals("tcp://localhost:2375", plain.createConnectionConfig().apiUrl)

    val colima = DockerCloudConfiguration().apply { apiUrl = "unix:///tmp/colima.sock"; customConfiguratorId = "DockerColimaConnectionConfigurator" }
    val config = colima.createConnectionConfig()
    assertEquals("unix:///tmp/colima.sock", config.apiUrl)
    // The Colima configurator keeps the socket URL and also supplies an advanced settings
    // provider.
    assertTrue(config.advancedSettingsProvider != null)
  }

  @Test
  fun `a missing minikube is reported as not available`() {
    // Scans each PATH entry for an executable minikube; the test runs only where none is found.
    val onPath = System.getenv("PATH").orEmpty().split(File.pathSeparator).any { File(it, "minikube").canExecute() }
    assumeTrue(!onPath)
    val config = DockerCloudConfiguration().apply { customConfiguratorId = "minikube" }
    // createConnectionConfig is suspend, so runBlocking runs it inside assertThrows.
    val error = assertThrows<ExternalToolException> { runBlocking { config.createConnectionConfig() } }
    assertEquals("Minikube is not available", error.message)
    // An unknown id falls back to the plain apiUrl, as tested above, so this error means the id
    // minikube did resolve to a registered configurator.
    assertTrue(DockerConnectionConfigurator.findById("minikube") != null)
  }

  @Test
  fun `the Colima editor is not built when colima cannot be run`() {
    val onPath = System.getenv("PATH").orEmpty().split(File.pathSeparator).any { File(it, "colima").canExecute() }
    assumeTrue(!onPath)
    val colima = DockerConnectionConfigurator.findById("DockerColimaConnectionConfigurator")!!
    // Any exception type passes; the test checks only that building the editor fails.
    assertThrows<Exception> { runBlocking { colima.createEditor() } }
  }
}
