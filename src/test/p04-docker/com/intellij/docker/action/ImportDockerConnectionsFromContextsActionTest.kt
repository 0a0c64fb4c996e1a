/*
 * Runs the import-from-contexts action against a shell script placed as the docker executable,
 * which lists two contexts. An existing server already uses the default context's socket URL, so
 * only the remote context should become a new connection. The action lists contexts in the
 * background, so the test polls the server list. The finally block restores the docker path and
 * removes the existing server even when an assertion fails.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerSettings
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ImportDockerConnectionsFromContextsActionTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the docker program's contexts become connections, except an endpoint already connected`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    // the docker program as `docker context ls --format '{{json .}}'` answers, one context a line
    val docker = Files.writeString(folder.resolve("docker"), """
      #!/bin/sh
      [ "${'$'}*" = "context ls --format {{json .}}" ] || exit 1
      echo '{"Current":true,"Description":"","DockerEndpoint":"unix:///var/run/docker.sock","Name":"default"}'
      echo '{"Current":false,"Description":"","DockerEndpoint":"tcp://localhost:2376","Name":"remote"}'
    """.trimIndent() + "\n").toFile().apply { setExecutable(true) }
    val manager = RemoteServersManager.getInstance()
    // This server shares its URL with the default context, which is why that context is not
    // imported.
    val local = manager.createServer(DockerCloudType.getInstance(), "Docker").apply { configuration.apiUrl = "unix:///var/run/docker.sock" }
    manager.addServer(local)
    val settings = DockerSettings.getInstance()
    val dockerPath = settings.dockerPath
    // Replaces the docker executable with the script so that the action calls it; the old value is
    // put back in finally.
    settings.dockerPath = docker.path
    try {
      val context = DataContext { id -> if (id == CommonDataKeys.PROJECT.name) project else null }
      ActionManager.getInstance().getAction("Docker.RemoteServers.ImportConnectionsFromContexts")
        .actionPerformed(AnActionEvent.createFromDataContext("ServicesViewToolbar", null, context))

      // the contexts are listed by the program in the background and added on the event thread
      val deadline = System.currentTimeMillis() + 10_000
      // Polls every 50 ms until a second server appears or ten seconds pass.
      while (manager.getServers(DockerCloudType.getInstance()).size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
      val imported = manager.getServers(DockerCloudType.getInstance()).filter { it !== local }
      // The connection is named after its context with a docker- prefix: the context remote
      // becomes docker-remote.
      assertEquals(listOf("docker-remote"), imported.map { it.name })
      val configuration = imported.single().configuration as DockerCloudConfiguration
      assertEquals("tcp://localhost:2376", configuration.apiUrl)
      // A tcp endpoint is given the TCP configurator id.
      assertEquals("DockerTcpConnectionConfigurator", configuration.customConfiguratorId)
      imported.forEach(manager::removeServer)
    }
    finally {
      settings.dockerPath = dockerPath
      manager.removeServer(local)
    }
  }
}
