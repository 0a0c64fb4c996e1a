/*
 * Checks the argument order of a docker exec command line built by DockerExecCommandCliBuilder.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerSettings
import com.intellij.docker.agent.cli.model.DockerExecCommandCliBuilder
import host.Launcher
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DockerCliUtilsTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `docker exec takes its flags before the container and each variable as an env prefix of the command`() {
    Launcher.run(arrayOf(folder.toString())) {}
    // The configured docker path becomes the first argument, so it is fixed here.
    DockerSettings.getInstance().dockerPath = "/usr/bin/docker"
    val exec = DockerExecCommandCliBuilder("web", listOf("sh", "-c", "ls")).apply {
      interactive = true
      workingDir = "/app"
      environment = linkedMapOf("A" to "1", "B" to "2")
    }
    // -i and -w come before the container name. Each environment entry adds its own env prefix, in
    // insertion order, ahead of the command.
    assertEquals(listOf("/usr/bin/docker", "exec", "-i", "-w", "/app", "web", "env", "A=1", "env", "B=2", "sh", "-c", "ls"),
                 exec.buildCommandLine().getCommandLineList(null))
  }
}
