/*
 * Tests RemoteDockerRuntimeUtil's folder download and its mapping of agent-task failures, using
 * the engine from EngineConnectionTestBase. containerWithApp creates a container named app and
 * copies a two-file tar into it. It then connects through DockerServerRuntimesManager and polls
 * until the runtimes manager lists the container. Downloads are checked with a filter, with a path
 * map and with a missing source.
 */
package com.intellij.docker.utils

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.remoteRunRuntime.WrappedConflictException
import com.intellij.docker.remoteRunRuntime.WrappedNotFoundException
import com.intellij.remoteServer.util.ServerRuntimeException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class RemoteDockerRuntimeUtilTest : EngineConnectionTestBase() {
  private fun containerWithApp(): DockerAgentContainer {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("alpine").withTag("latest").start().awaitCompletion()
    val id = client.createContainerCmd("alpine:latest").withName("app").exec().id
    val tar = ByteArrayOutputStream()
    TarArchiveOutputStream(tar).use { out ->
      for ((name, text) in listOf("app/run.sh" to "run", "app/conf/site.yml" to "site: 1")) {
        // A tar entry's size must be set before its bytes are written; text length equals byte
        // count here only because the text is ASCII.
        out.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
        out.write(text.toByteArray())
        out.closeArchiveEntry()
      }
    }
    client.copyArchiveToContainerCmd(id).withTarInputStream(ByteArrayInputStream(tar.toByteArray())).withRemotePath("/").exec()
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    // Containers reach the runtimes manager asynchronously, so the lookup polls every 100 ms for
    // up to 10 seconds.
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
      // Engine container names carry a leading slash, so the container created as app is matched
      // as /app.
      connection.runtimesManager.containers.values.firstOrNull { it.containerName == "/app" }?.let { return it.agentContainer }
      Thread.sleep(100)
    }
    throw AssertionError("no container /app")
  }

  @Test
  fun `a container's folder downloads under the target's name, filtered files as empty stubs`() {
    val container = containerWithApp()
    val target = folder.resolve("out").toFile()
    // The last lambda filters remote paths: a rejected file is still created locally, but empty,
    // as the two asserts show.
    RemoteDockerRuntimeUtil.download(container, "/app", target, null as Map<String, String>?, null) { it != "/app/conf/site.yml" }
    assertEquals("run", target.resolve("run.sh").readText())
    assertEquals("", target.resolve("conf/site.yml").readText())

    val mapped = folder.resolve("mapped").toFile()
    // The map renames remote paths relative to the target; the entry that climbs out with .. must
    // not produce a file beside the target.
    RemoteDockerRuntimeUtil.download(container, "/app", mapped, mapOf("/app/run.sh" to "bin/run.sh", "/app/conf/site.yml" to "../escaped.yml"), null, null)
    assertEquals("run", mapped.resolve("bin/run.sh").readText())
    assertFalse(folder.resolve("escaped.yml").toFile().exists())

    assertThrows<WrappedNotFoundException> { RemoteDockerRuntimeUtil.download(container, "/missing", target, null as Map<String, String>?, null, null) }
  }

  @Test
  fun `agent failures are told apart by their message`() {
    // The conflict case is recognised from the message text, and the wrapping exception keeps that
    // message.
    val conflict = CompletableFuture.failedFuture<Unit>(ServerRuntimeException("ConflictException: name in use"))
    assertEquals("ConflictException: name in use", assertThrows<WrappedConflictException> { RemoteDockerRuntimeUtil.executeAgentTask(conflict) }.message)
    // The cancellation reaches executeAgentTask through a dependent stage and comes out as a
    // ServerRuntimeException with a fixed message.
    val cancelled = CompletableFuture<Unit>().apply { cancel(false) }.thenApply { it }
    assertEquals("Operation cancelled", assertThrows<ServerRuntimeException> { RemoteDockerRuntimeUtil.executeAgentTask(cancelled) }.message)
  }
}
