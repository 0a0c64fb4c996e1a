package com.intellij.docker.agent

import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.delete.helper.computeVolumeDependenciesGraph
import com.intellij.docker.agent.delete.helper.getRoots
import com.intellij.docker.agent.delete.helper.getStandaloneNodes
import com.intellij.docker.cli.CliExecutor
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import java.io.IOException
import java.util.concurrent.CompletionException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerAgentEngineTest {
  private val container = """{"Id":"c0ffee000001","Names":["/web"],"Image":"nginx:latest","ImageID":"sha256:1111","State":"running",
    "Labels":{"com.docker.compose.project":"shop"},"Mounts":[{"Type":"volume","Name":"data","Destination":"/data"}]}"""
  private val inspect = """{"Id":"c0ffee000001","Name":"/web","Config":{"Image":"nginx:latest","Env":["A=1"],"User":"root"},
    "HostConfig":{"Binds":["/src:/app:ro"]},"State":{"Running":true,"Status":"running"},"Mounts":[{"Name":"data","Destination":"/data"}]}"""

  private val routes = mapOf(
    "GET /containers/json" to "[$container]",
    "GET /containers/c0ffee000001/json" to inspect,
    "POST /containers/c0ffee000001/start" to "",
    "DELETE /containers/c0ffee000001" to "",
    "POST /containers/create" to """{"Id":"c0ffee000001","Warnings":["low memory"]}""",
    "GET /images/json" to """[{"Id":"sha256:1111aaaa","RepoTags":["nginx:latest"],"Created":1,"Size":10}]""",
    "GET /volumes" to """{"Volumes":[{"Name":"data","Driver":"local","Mountpoint":"/var/lib/docker/volumes/data"},{"Name":"spare","Driver":"local","Mountpoint":"/x"}]}""",
    "GET /networks" to """[{"Id":"n1","Name":"bridge","Driver":"bridge"}]""",
    "GET /networks/n1" to """{"Id":"n1","Name":"bridge","Driver":"bridge"}""",
  )

  private val cliFacade = object : DockerCliFacade {
    override fun docker(exePath: String?): DockerCli = object : CliExecutor(exePath ?: "docker"), DockerCli {}
    override fun general(exePath: String): Cli = CliExecutor(exePath)
  }

  private fun <T> withConnectedAgent(block: suspend (DockerAgent, FakeDockerEngine) -> T): T = FakeDockerEngine(routes).use { engine ->
    runBlocking {
      val agent = DockerAgent.createInstance()
      agent.connect(DockerAgentConfig.Impl(engine.apiUrl, null), cliFacade, DockerAuthProvider.Creator { DockerAuthProvider.Default(cliFacade, it) })
      try {
        block(agent, engine)
      }
      finally {
        agent.disconnect()
      }
    }
  }

  @Test
  fun `connects and lists containers, images, volumes and networks`() = withConnectedAgent { agent, _ ->
    assertTrue(agent.isConnected)
    val containers = agent.obtainContainers().getOrThrow()
    assertEquals(listOf("c0ffee000001"), containers.map { it.containerId })
    assertEquals("/web", containers[0].containerName)
    assertEquals(DockerAgentContainerState.RUNNING, containers[0].containerState)
    assertEquals("root", containers[0].containerAdditionalData?.user)
    assertEquals(listOf("nginx:latest"), agent.obtainImages().getOrThrow().flatMap { it.imageRepoTags.toList() })
    assertEquals(listOf("data", "spare"), agent.obtainVolumes().getOrThrow().map { it.volume.name })
    assertEquals(listOf("bridge"), agent.obtainNetworks().getOrThrow().map { it.network.name })
  }

  @Test
  fun `starts a container through the engine`() = withConnectedAgent { agent, engine ->
    agent.findContainer("c0ffee000001").getOrThrow().startContainer().await()
    assertTrue("POST /containers/c0ffee000001/start" in engine.requests)
  }

  @Test
  fun `deploying an image replaces the old container and starts the new one`() = withConnectedAgent { agent, engine ->
    val config = object : DockerAgentDeploymentConfig {
      override fun sourceType() = DockerAgentSourceType.IMAGE.name
      override fun getImageTags() = arrayOf("nginx:latest")
      override fun getContainerName() = "web"
      override fun getCustomRunOptions() = arrayOf("-e", "A=1", "-p", "8080:80")
    }
    val output = StringBuilder()
    val pipe = object : com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty() {}
    kotlin.concurrent.thread(isDaemon = true) { runCatching { output.append(String(pipe.terminalOutput.readAllBytes())) } }
    val result = kotlinx.coroutines.withContext(DockerAgentDeployment.DeployTtyPrinter(pipe)) {
      agent.createDeployment(config) { it }.deploy()
    }
    assertEquals("c0ffee000001", result.createdContainerId)
    assertEquals("sha256:1111aaaa", result.imageId)
    val calls = engine.requests.filter { !it.startsWith("GET") }
    assertEquals(listOf("DELETE /containers/c0ffee000001", "POST /containers/create", "POST /containers/c0ffee000001/start"), calls)
    pipe.close()
  }

  @Test
  fun `daemon errors are shown by their message`() {
    assertEquals("No such image: x", NotFoundException("{\"message\":\"No such image: x\"}\n").dockerUserFriendlyMessage())
    assertEquals("boom", CompletionException(IOException("boom")).dockerUserFriendlyMessage())
    assertEquals("IllegalStateException", IllegalStateException().dockerUserFriendlyMessage())
  }

  @Test
  fun `finds an image by tag and by id prefix`() = withConnectedAgent { agent, _ ->
    assertEquals("sha256:1111aaaa", agent.findImageByIdOrTag("nginx").getOrThrow().imageId)
    assertEquals("sha256:1111aaaa", agent.findImageByIdOrTag("docker.io/library/nginx:latest").getOrThrow().imageId)
    assertEquals("sha256:1111aaaa", agent.findImageByIdOrTag("1111a").getOrThrow().imageId)
    assertEquals(null, agent.findImageByIdOrTag("redis").getOrNull())
  }

  @Test
  fun `volume graph links volumes to the containers that mount them`() = withConnectedAgent { agent, _ ->
    val graph = computeVolumeDependenciesGraph(agent.obtainVolumes().getOrThrow().toList(), agent)
    val root = getRoots(graph).single()
    assertEquals("volume:data", root.application.uniqueName)
    assertEquals(listOf("c0ffee000001"), root.children.map { it.application.uniqueName })
    assertEquals(listOf("volume:spare"), getStandaloneNodes(graph).map { it.application.uniqueName })
  }

  @Test
  fun `unknown container fails and an url without scheme is refused with a message`() {
    withConnectedAgent { agent, _ ->
      assertTrue(agent.findContainer("nope").isFailure)
    }
    val agent = DockerAgent.createInstance()
    val error = assertThrows<ApiTaskException> {
      runBlocking { agent.connect(DockerAgentConfig.Impl("/var/run/docker.sock", null), cliFacade, DockerAuthProvider.Creator { DockerAuthProvider.Default(cliFacade, it) }) }
    }
    assertTrue(error.message!!.contains("must start with a scheme"), error.message)
  }
}
