/*
 * Checks how setupSharedVolume wires a shared volume into a compose configuration under
 * construction, for both file formats. runtime() starts the IDE host and returns a
 * RemoteDockerRuntime for a new TCP server. The private ServiceCmd subclass exists only to make
 * the abstract command type instantiable. The V2 test swaps the compose tool for a script that
 * logs its arguments, sets up two services on one builder, and then reads both the log and the
 * built configuration; the V1 test needs no tool.
 */
package com.intellij.docker.compose.service.commands

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerSettings
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1Builder
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2Builder
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ServiceCmdExecUtilsTest {
  @TempDir
  lateinit var folder: Path

  private class ServiceCmd(runtime: RemoteDockerRuntime) : AbstractServiceCmd<ServiceCmd>(runtime)

  private fun runtime(): RemoteDockerRuntime {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Engine")
    server.configuration.apiUrl = "tcp://localhost:2376"
    /**
     * The server is created but not registered with the manager; the runtime only needs its
     * configuration and the project.
     */
    return RemoteDockerRuntime(server.configuration, report.project)
  }

  @Test
  fun `a V2 file fills the shared volume once per project and mounts it after each service's own volumes`() {
    val calls = folder.resolve("calls.txt")
    val compose = folder.resolve("fake-compose").toFile().apply {
      // The script only appends its arguments to calls.txt, so each compose call shows up as one
      // line.
      writeText("#!/bin/sh\necho \"\$@\" >> '$calls'\n")
      setExecutable(true)
    }
    val composeFile = folder.resolve("docker-compose.yml").apply { toFile().writeText("services:\n  web:\n    image: nginx\n") }
    val runtime = runtime()
    // Only "helpers", "/opt/helpers" and "shop_helpers" are checked below: the first among the
    // compose call's arguments, the other two as the target and source of the mounted volume.
    val volume = SharedVolume("helpers", "helpers-image", "helpers-container", "/opt/helpers", "shop_helpers")

    val builder = DockerComposeConfigurationV2Builder().withVersion("2.4")
    val composePath = DockerSettings.getInstance().dockerComposePath
    // The original path is restored in finally, so the script does not outlive this test.
    DockerSettings.getInstance().dockerComposePath = compose.path
    try {
      // Both services share one project name and one shared volume, so the fill call must happen
      // once for the project rather than once per service.
      for (service in listOf("web", "worker")) {
        val cmd = ServiceCmd(runtime).withProjectName("shop").withSharedVolume(volume)
        // Each service brings its own binding, which ends up with source /srv/data and target
        // /data; the shared volume has to come after it.
        val existing = arrayOf<DockerVolumeBinding>(DockerVolumeBindingImpl("/data", "/srv/data", false))
        ServiceCmdExecUtils.setupSharedVolume(builder, builder.addService(service), cmd, listOf(composeFile), existing)
      }
    }
    finally {
      DockerSettings.getInstance().dockerComposePath = composePath
    }

    val lines = calls.toFile().readLines()
    // A single logged line means a single compose call for both services.
    assertEquals(1, lines.size, lines.joinToString("\n"))
    val args = lines.single().split(" ")
    // The arguments are checked as a set of words, so this assertion does not fix their order.
    assertTrue(args.containsAll(listOf("run", "--rm", "helpers", "shop", composeFile.toString())), lines.single())
    val configuration = builder.build()
    // The top-level volumes hold only the named volume, once, even though two services use it.
    assertEquals(setOf("shop_helpers"), configuration.volumes.keys)
    for (service in configuration.services.values) {
      // Each service lists its own binding first and the shared volume second.
      assertEquals(listOf("/srv/data" to "/data", "shop_helpers" to "/opt/helpers"), service.volumes!!.map { it.source to it.target })
    }
  }

  @Test
  fun `a V1 file takes the shared container's volumes read-only after the command's own`() {
    val cmd = ServiceCmd(runtime()).withSharedVolume(SharedVolume("helpers", "helpers-image", "helpers-container", "/opt/helpers", "shop_helpers"))
    val builder = DockerComposeConfigurationV1Builder()
    // An empty file list and a null array of existing bindings are accepted for a V1 builder.
    ServiceCmdExecUtils.setupSharedVolume(builder, builder.addService("web"), cmd, emptyList(), null)
    // V1 mounts no named volume here; instead the service gets volumes_from of the shared
    // container with the ro suffix.
    assertEquals(listOf("container:helpers-container:ro"), builder.build().services.getValue("web").volumesFrom)
  }
}
