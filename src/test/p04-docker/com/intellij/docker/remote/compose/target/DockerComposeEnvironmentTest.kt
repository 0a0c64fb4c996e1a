/*
 * Runs a command line in a compose service through a prepared Docker Compose target environment.
 * It then reads back the arguments a shell script recorded, the generated override file, and the
 * resolved upload and port. request writes a one-service compose file and builds a request with
 * the project name shop over the base class's server and project.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.DockerSettings
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.openapi.progress.EmptyProgressIndicator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A Docker Compose run target runs a command line in its service through `compose run`, with a script standing in for docker compose. */
class DockerComposeEnvironmentTest : EngineConnectionTestBase() {
  private fun request(serviceName: String?): DockerComposeEnvironmentRequest {
    val composeFile = folder.resolve("docker-compose.yml").apply { toFile().writeText("services:\n  web:\n    image: python:3.12\n") }
    val configuration = DockerComposeTargetEnvironmentConfiguration().apply {
      dockerServer = server
      configurationFiles = listOf(composeFile.toString())
      this.serviceName = serviceName
      projectName = "shop"
    }
    return DockerComposeEnvironmentRequest(RemoteDockerRuntime.create(server.configuration, project), configuration, project)
  }

  @Test
  fun `a command runs in the service through compose run with the uploads and ports in the generated override`() {
    // Every compose call other than config appends its arguments here as one line.
    val calls = folder.resolve("calls.txt")
    val compose = folder.resolve("fake-compose").toFile().apply {
      // `config` prints the file, as compose prints the merged configuration
      writeText("#!/bin/sh\ncase \"\$*\" in *' config'*) cat '${folder.resolve("docker-compose.yml")}';; *) echo \"\$@\" >> '$calls';; esac\n")
      setExecutable(true)
    }
    val request = request("web")
    val upload = TargetEnvironment.UploadRoot(folder, TargetEnvironment.TargetPath.Persistent("/app"))
    request.uploadVolumes.add(upload)
    // No local port is given, so the environment chooses one; it is read back further down.
    val port = TargetEnvironment.TargetPortBinding(null, 8000)
    request.targetPortBindings.add(port)
    // The environment is prepared before the compose path is swapped, so only createProcess runs
    // with the script.
    val environment = request.prepareEnvironment(indicator)
    val commandLine = TargetedCommandLineBuilder(request).apply {
      setExePath("python")
      addParameter("main.py")
    }.build()

    val composePath = DockerSettings.getInstance().dockerComposePath
    DockerSettings.getInstance().dockerComposePath = compose.path
    try {
      // 0 is the script's exit status once it has written its line.
      assertEquals(0, environment.createProcess(commandLine, EmptyProgressIndicator()).waitFor())
    }
    finally {
      DockerSettings.getInstance().dockerComposePath = composePath
    }

    // The dot segment is dropped and the path is resolved under the upload's target root /app.
    assertEquals("/app/src/main.py", environment.uploadVolumes.getValue(upload).resolveTargetPath("src/./main.py"))
    // single fails if compose was called more than once outside config. Arguments are split on
    // spaces, so none of them may contain a space.
    val args = calls.toFile().readLines().single().split(" ")
    assertTrue(args.containsAll(listOf("-p", "shop", "run", "--rm", "-T")), args.toString())
    // The service name comes directly before the command and its parameter.
    assertEquals(listOf("web", "python", "main.py"), args.takeLast(3))
    val override = folder.resolve("docker-compose.generated.override.yml").toFile()
    assertTrue(args.contains(override.path), args.toString())
    val localPort = environment.targetPortBindings.getValue(port).localEndpoint.port
    val text = override.readText()
    // The override mounts the upload at /app and publishes the chosen local port to 8000.
    assertTrue(text.contains("/app") && text.contains("$localPort:8000"), text)
  }

  @Test
  fun `a target without a service prepares no environment`() {
    // A null service name makes preparation throw.
    assertThrows(ExecutionException::class.java) { request(null).prepareEnvironment(indicator) }
  }
}
