/*
 * Builds Docker run-target configurations on the base class's server and wraps each in a remote
 * request whose runtime is created from that server's configuration and the test project. The
 * target helper edits the configuration's state through a receiver lambda. The request helper
 * pairs a target, or null, with a new runtime on each call, so two requests share the engine but
 * not the runtime object. The tests check the prepared environment, the images and containers the
 * runtime finds, and the progress text the base class collects.
 */
package com.intellij.docker.remote.run.target

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.TargetEnvironment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A configured Docker run target prepares its environment from the image its configuration names, on the in-memory engine. */
class DockerRemoteRequestTest : EngineConnectionTestBase() {
  /**
   * Sets the server before the caller's changes run, so every target starts on the connection the
   * first test expects to be named Engine; the lambda only changes the state held in values.
   */
  private fun target(apply: DockerTargetEnvironmentConfiguration.MyState.() -> Unit) =
    DockerTargetEnvironmentConfiguration().apply {
      dockerServer = server
      values.apply(apply)
    }

  /**
   * A null target is accepted here; the second test expects preparing such a request to throw an
   * ExecutionException.
   */
  private fun request(target: DockerTargetEnvironmentConfiguration?) =
    DockerRemoteRequest(RemoteDockerRuntime.create(server.configuration, project), target)

  @Test
  fun `a pull target pulls its missing image and binds the request's uploads in the environment`() {
    val target = target {
      // buildNotPull = false selects the pull branch, so the tag set below is the image that
      // preparation pulls.
      buildNotPull = false
      pullImageConfig.tagToPull = "python:3.12"
      containerConfig.runCliOptions = "--rm"
    }
    assertEquals("Engine", target.dockerServer?.name)
    val request = request(target)
    // The upload root object is kept so the environment's map can be looked up with the same key.
    val upload = TargetEnvironment.UploadRoot(folder, TargetEnvironment.TargetPath.Persistent("/app"))
    request.uploadVolumes.add(upload)

    val environment = request.prepareEnvironment(indicator)

    assertTrue(environment is DockerEnvironment)
    assertEquals("/app", environment.uploadVolumes.getValue(upload).targetRoot)
    assertNotNull(request.docker.findImageByNameOrId("python:3.12"))
    assertTrue(progressLines.any { it.contains("python:3.12") }, progressLines.toString())
  }

  @Test
  fun `a build target whose image is not built yet, or a request without a Docker target, prepares no environment`() {
    val notBuilt = target { buildImageConfig.builtImageTag = "app:dev" }
    assertThrows(ExecutionException::class.java) { request(notBuilt).prepareEnvironment(indicator) }
    // This new request still finds no app:dev image, so the failed preparation neither built nor
    // pulled it.
    assertNull(request(notBuilt).docker.findImageByNameOrId("app:dev"))
    assertThrows(ExecutionException::class.java) { request(null).prepareEnvironment(indicator) }
  }

  @Test
  fun `a container is found by its whole name, not by another whose name starts with it`() {
    // A client on the same engine creates the containers directly, so the runtime has to find
    // containers it did not create.
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("alpine").withTag("latest").start().awaitCompletion()
    // one pair is listed with the longer name first, whichever order the engine lists them in
    val ids = listOf("web", "web-2", "api-2", "api").associateWith { client.createContainerCmd("alpine:latest").withName(it).exec().id }
    val docker = RemoteDockerRuntime.create(server.configuration, project)
    // With prefix matching, "web" could resolve to "web-2"; only whole-name matching returns the
    // ids created for "web" and "api".
    assertEquals(listOf(ids["web"], ids["api"]), listOf("web", "api").map { docker.findContainerByNameOrId(it)?.containerId })
  }
}
