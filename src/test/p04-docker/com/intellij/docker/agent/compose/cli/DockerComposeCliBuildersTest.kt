/*
 * Pins the exact argument lists that the compose CLI builders produce for up, down, run and exec.
 * Each test chains setters on a new builder, calls build(), and compares the parameters with a
 * fixed list, so the order of the flags is part of what is checked. The first case also checks the
 * environment variables.
 */
package com.intellij.docker.agent.compose.cli

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Path

class DockerComposeCliBuildersTest {
  @Test
  fun `up of one scaled service in a compose project`() {
    val data = DockerComposeUpCliBuilder()
      .withDockerHost("tcp://localhost:2375")
      .withFiles(listOf(Path.of("docker-compose.yml"), Path.of("override.yml")))
      .withProjectName("shop")
      .withDetached(true)
      .withServices("web")
      .withServiceScaled("web", 3)
      .build()

    // Traced order: the -f pairs and -p form the global part before "up". --detach and "--scale
    // web=3" come after the command, and the service name comes last. The docker host goes into
    // the environment as DOCKER_HOST, not into the arguments.
    assertEquals(listOf("-f", "docker-compose.yml", "-f", "override.yml", "-p", "shop", "up", "--detach", "--scale", "web=3", "web"),
                 data.parameters)
    assertEquals(mapOf("DOCKER_HOST" to "tcp://localhost:2375"), data.envVars)
  }

  @Test
  fun `global options come before the command and empty values are left out`() {
    val data = DockerComposeUpCliBuilder()
      .withProjectName(" ")
      .withEnvFile("")
      .withProfiles(listOf("debug"))
      .withCompatibilityMode(true)
      .withExitCodeFrom("")
      .withTimeout(null)
      .withTimeout(10)
      .withAbortOnContainerExit(true)
      .build()

    // A blank project name, an empty env file and an empty exit-code-from add nothing. The later
    // withTimeout(10) wins over the null one and yields "--timeout 10" after
    // --abort-on-container-exit.
    assertEquals(listOf("--profile", "debug", "--compatibility", "up", "--abort-on-container-exit", "--timeout", "10"), data.parameters)
  }

  @Test
  fun `down removes images only for all or local`() {
    // Builds a down with --remove-orphans and the given image kind, and returns only its
    // parameters.
    fun down(kind: DockerComposeDownCliBuilder.ImageKind) =
      DockerComposeDownCliBuilder().withRemoveOrphans(true).withRemoveImages(kind).build().parameters

    // ImageKind.none adds no --rmi flag at all, while local appends "--rmi local" after the
    // orphans flag.
    assertEquals(listOf("down", "--remove-orphans"), down(DockerComposeDownCliBuilder.ImageKind.none))
    assertEquals(listOf("down", "--remove-orphans", "--rmi", "local"), down(DockerComposeDownCliBuilder.ImageKind.local))
  }

  @Test
  fun `run and exec put the service before the command`() {
    // The command words follow the service, so "psql -l" comes after "db".
    assertEquals(listOf("run", "--rm", "db", "psql", "-l"),
                 DockerComposeRunCliBuilder().withRemove(true).withCmd(arrayOf("psql", "-l")).withService("db").build().parameters)
    assertEquals(listOf("-p", "shop", "exec", "db", "ls"),
                 DockerComposeExecCliBuilder().withProjectName("shop").withCmd(arrayOf("ls")).withService("db").build().parameters)
    // An exec with no service set fails in build() with IllegalStateException instead of producing
    // a command line.
    assertThrows<IllegalStateException> { DockerComposeExecCliBuilder().withCmd(arrayOf("ls")).build() }
  }
}
