/*
 * Starts the host through the launcher and registers three Docker connections with the
 * application's remote servers manager: two with the SSH configurator id and one with the TCP id.
 * It then compares the registered connection collector's metrics with the expected counts. The
 * metrics are read asynchronously, so the test runs inside runBlocking. The servers are removed in
 * finally because the manager belongs to the application.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudType
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DockerConnectionUsagesCollectorTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the registered collector counts the Docker connections, by kind`() = runBlocking {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val manager = RemoteServersManager.getInstance()
    // The names run from "Docker 0" to "Docker 2" by index; the expected metrics group the servers
    // by configurator id, two SSH and one TCP.
    val servers = listOf("DockerSshConnectionConfigurator", "DockerSshConnectionConfigurator", "DockerTcpConnectionConfigurator").mapIndexed { i, kind ->
      manager.createServer(DockerCloudType.getInstance(), "Docker $i").also {
        it.configuration.customConfiguratorId = kind
        manager.addServer(it)
      }
    }
    try {
      val connections = ExtensionPointName.create<ApplicationUsagesCollector>("com.intellij.statistics.applicationUsagesCollector")
        .extensionList.single { it is DockerConnectionUsagesCollector }
      // Each metric becomes a pair of its id and its built data, compared as a set so that order
      // does not matter; the two connection.used pairs differ only in type and count.
      val metrics = connections.getMetricsAsync().map { it.eventId to it.data.build() }.toSet()
      assertEquals(setOf("total" to mapOf("count" to 3),
                         "connection.used" to mapOf("type" to "SSH", "count" to 2),
                         "connection.used" to mapOf("type" to "TCP", "count" to 1)), metrics)
    }
    finally {
      servers.forEach(manager::removeServer)
    }
  }
}
