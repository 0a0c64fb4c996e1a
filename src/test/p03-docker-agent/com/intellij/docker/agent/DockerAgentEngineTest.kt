/*
 * Exercises DockerAgent against DockerEngineStandIn, an in-process engine that the connected tests
 * reach through withConnectedAgent. The tests cover container lifecycle, image pull and lookup,
 * networks, volumes, file copying and deployment. createWeb sets up a container through the raw
 * docker-java client, and deploy drives a DockerAgentDeployment through a TTY pipe whose output is
 * drained on a daemon thread. Results are then checked through the agent's obtain and find calls,
 * often cross-checked against raw inspection. Separate tests cover the socket-based HTTP client
 * against a one-shot local HTTP server, error message extraction and the volume dependency graph.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.exception.NotFoundException
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.HostConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.client.DockerApacheSocketBasedClient
import com.intellij.docker.agent.delete.helper.computeVolumeDependenciesGraph
import com.intellij.docker.agent.delete.helper.getRoots
import com.intellij.docker.agent.delete.helper.getStandaloneNodes
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import com.intellij.docker.cli.CliExecutor
import com.github.dockerjava.transport.DockerHttpClient
import dockerengine.DockerEngineStandIn
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.hc.core5.http.ContentType
import org.apache.hc.core5.http.config.Http1Config
import org.apache.hc.core5.http.impl.io.DefaultBHttpServerConnection
import org.apache.hc.core5.http.io.entity.ByteArrayEntity
import org.apache.hc.core5.http.message.BasicClassicHttpResponse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerAgentEngineTest {
  /**
   * Under JUnit's default per-method lifecycle each test gets its own instance, and so its own
   * fresh engine.
   */
  private val engine = DockerEngineStandIn()

  /**
   * Runs real command lines by path. docker falls back to the plain name docker when no path is
   * given.
   */
  private val cliFacade = object : DockerCliFacade {
    override fun docker(exePath: String?): DockerCli = object : CliExecutor(exePath ?: "docker"), DockerCli {}
    override fun general(exePath: String): Cli = CliExecutor(exePath)
  }

  // the engine is reached through the connection's own transport setting; the URL is only nominal then
  private fun <T> withConnectedAgent(block: suspend (DockerAgent) -> T): T = runBlocking {
    val agent = DockerAgent.createInstance()
    agent.connect(DockerAgentConfig.Impl("unix:///var/run/docker.sock", null, { engine }), cliFacade,
                  DockerAuthProvider.Creator { DockerAuthProvider.Default(cliFacade, it) })
    try {
      block(agent)
    }
    finally {
      // Disconnect runs even when the block throws, so a failed assertion never leaves the agent
      // connected.
      agent.disconnect()
    }
  }

  /**
   * Pulls nginx:latest, then creates a container named web that runs as root and carries a compose
   * project label. Each bind string such as data:/data goes through Bind.parse, and the listing
   * test shows that this yields a volume named data.
   */
  private fun DockerAgent.createWeb(vararg binds: String): String {
    dockerClient.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    return dockerClient.createContainerCmd("nginx:latest").withName("web").withUser("root")
      .withLabels(mapOf("com.docker.compose.project" to "shop"))
      .withHostConfig(HostConfig.newHostConfig().withBinds(binds.map { Bind.parse(it) })).exec().id
  }

  /**
   * Deploys nginx:latest into a container named web. createOnly stops after creation, and
   * runOptions are handed over as custom run options, such as -e and -p pairs.
   */
  private suspend fun DockerAgent.deploy(createOnly: Boolean = false, vararg runOptions: String): DockerAgentApplication.ContainerUpdateResult {
    val config = object : DockerAgentDeploymentConfig {
      override fun sourceType() = DockerAgentSourceType.IMAGE.name
      override fun getImageTags() = arrayOf("nginx:latest")
      override fun getContainerName() = "web"
      override fun getCustomRunOptions() = arrayOf(*runOptions)
      override fun isCreateContainerOnly() = createOnly
    }
    // Deployment writes progress to the pipe's terminal output. The daemon thread reads it to the
    // end, and runCatching keeps a read error from escaping the thread.
    val pipe = object : DockerTerminalPipe.WithTty() {}
    kotlin.concurrent.thread(isDaemon = true) { runCatching { pipe.terminalOutput.readAllBytes() } }
    // DeployTtyPrinter puts the pipe into the coroutine context for the deployment. The identity
    // lambda leaves the created deployment as it is, and the pipe is closed once deploy returns.
    return withContext(DockerAgentDeployment.DeployTtyPrinter(pipe)) { createDeployment(config) { it }.deploy() }.also { pipe.close() }
  }

  @Test
  fun `connects and lists containers, images, volumes and networks`() = withConnectedAgent { agent ->
    agent.dockerClient.startContainerCmd(agent.createWeb("data:/data")).exec()
    assertTrue(agent.isConnected)
    // single() also asserts that exactly one container exists. The listed name keeps the leading
    // slash the engine reports.
    val container = agent.obtainContainers().getOrThrow().single()
    assertEquals("/web", container.containerName)
    assertEquals(DockerAgentContainerState.RUNNING, container.containerState)
    assertEquals("root", container.containerAdditionalData?.user)
    assertEquals(listOf("nginx:latest"), agent.obtainImages().getOrThrow().flatMap { it.imageRepoTags.toList() })
    assertEquals(listOf("data"), agent.obtainVolumes().getOrThrow().map { it.volume.name })
    // A fresh engine's three default networks come back in exactly this order, with nothing else.
    assertEquals(listOf("bridge", "host", "none"), agent.obtainNetworks().getOrThrow().map { it.network.name })
  }

  @Test
  fun `a container is created, started, stopped and removed`() = withConnectedAgent { agent ->
    val id = agent.deploy(createOnly = true).createdContainerId!!
    // Fetches the container afresh on each call so that the state read is the engine's current
    // one.
    suspend fun state() = agent.findContainer(id).getOrThrow().containerState
    assertEquals(DockerAgentContainerState.CREATED, state())
    agent.findContainer(id).getOrThrow().startContainer().await()
    assertEquals(DockerAgentContainerState.RUNNING, state())
    agent.findContainer(id).getOrThrow().stopContainer().await()
    assertEquals(DockerAgentContainerState.EXITED, state())
    agent.findContainer(id).getOrThrow().deleteContainer().await()
    assertEquals(0, agent.obtainContainers().getOrThrow().size)
    // After deletion the lookup yields a failed Result instead of a container.
    assertTrue(agent.findContainer(id).isFailure)
  }

  @Test
  fun `content copied into a container comes back in its archive`() = withConnectedAgent { agent ->
    val container = agent.findContainer(agent.createWeb()).getOrThrow()
    // The bytes become the file /app/a.txt. Reading /app back gives a tar stream whose entry names
    // are relative, without the leading slash.
    container.copyContentToContainer("hello".toByteArray(), "/app/a.txt")
    val entries = TarArchiveInputStream(container.copyArchiveFromContainer("/app").await()).use { tar ->
      generateSequence { tar.nextEntry }.associate { it.name to String(tar.readAllBytes()) }
    }
    assertEquals(mapOf("app/a.txt" to "hello"), entries)
    // The archive request for /etc must fail. get() throwing is turned into a failed Result by
    // runCatching.
    assertTrue(container.copyArchiveFromContainer("/etc").runCatching { get() }.isFailure)
  }

  @Test
  fun `pulls an image, finds it by tag and by id prefix, deletes it`() = withConnectedAgent { agent ->
    val results = mutableListOf<String?>()
    val repository = object : DockerAgentRepositoryConfig {
      override fun getAuthConfig(): DockerAuthConfig? = null
      override fun getQualifiedRepository() = "nginx"
      override fun getTag() = "latest"
      override fun getPlatform(): String? = null
    }
    agent.pullImageWithProgressCallback(repository, object : DockerAgentProgressCallback {
      override fun succeeded(message: String?) { results.add("ok") }
      override fun failed(errorMessage: String?) { results.add(errorMessage) }
    }).waitForCompletion()
    assertEquals(listOf("ok"), results)
    // The same image is found by its fully qualified reference, by its bare name without a tag,
    // and by the first five characters of its id after the sha256: prefix.
    val image = agent.findImageByIdOrTag("docker.io/library/nginx:latest").getOrThrow()
    assertEquals(image.imageId, agent.findImageByIdOrTag("nginx").getOrThrow().imageId)
    assertEquals(image.imageId, agent.findImageByIdOrTag(image.imageId.removePrefix("sha256:").take(5)).getOrThrow().imageId)
    // An image never pulled yields no value.
    assertEquals(null, agent.findImageByIdOrTag("redis").getOrNull())
    image.deleteImage().await()
    assertEquals(0, agent.obtainImages().getOrThrow().size)
  }

  @Test
  fun `networks connect and disconnect containers, a volume in use is not deleted`() = withConnectedAgent { agent ->
    val id = agent.createWeb("data:/data")
    agent.dockerClient.createNetworkCmd().withName("backend").exec()
    // Reads the container's network names from raw inspection, independent of the agent's own
    // view.
    fun attached() = agent.dockerClient.inspectContainerCmd(id).exec().networkSettings.networks.keys
    val backend = agent.obtainNetworks().getOrThrow().single { it.network.name == "backend" }
    backend.connectContainer(id, null).await()
    // A new container starts on bridge only, so connecting backend makes two networks, and
    // disconnecting leaves bridge alone again.
    assertEquals(setOf("bridge", "backend"), attached())
    backend.disconnectContainer(id).await()
    assertEquals(setOf("bridge"), attached())
    backend.deleteNetwork().await()
    assertEquals(listOf("bridge", "host", "none"), agent.obtainNetworks().getOrThrow().map { it.network.name })

    val volume = agent.obtainVolumes().getOrThrow().single()
    // The container still mounts the volume, so deletion fails. The failure surfaces as
    // ExecutionException from get() on the future.
    assertThrows<ExecutionException> { volume.deleteVolume().get() }
    // Removing the mounting container frees the volume, and deletion then succeeds.
    agent.dockerClient.removeContainerCmd(id).exec()
    volume.deleteVolume().await()
    assertEquals(0, agent.obtainVolumes().getOrThrow().size)
  }

  @Test
  fun `deploying an image pulls it, replaces the old container and starts the new one`() = withConnectedAgent { agent ->
    val first = agent.deploy(false, "-e", "A=1", "-p", "8080:80")
    val second = agent.deploy(false, "-e", "A=2", "-p", "8080:80")
    assertNotEquals(first.createdContainerId, second.createdContainerId)
    // The result's imageId is the id of the pulled nginx:latest image.
    assertEquals(agent.findImageByIdOrTag("nginx:latest").getOrThrow().imageId, second.imageId)
    val container = agent.obtainContainers().getOrThrow().single()
    assertEquals(second.createdContainerId, container.containerId)
    assertEquals(DockerAgentContainerState.RUNNING, container.containerState)
    val inspection = agent.dockerClient.inspectContainerCmd(container.containerId).exec()
    assertTrue("A=2" in inspection.config.env!!, inspection.config.env!!.toList().toString())
    // -p 8080:80 becomes exactly one port binding whose host port is 8080.
    assertEquals("8080", inspection.hostConfig.portBindings!!.bindings.values.single().single().hostPortSpec)
  }

  @Test
  fun `a request body reaches the engine over a socket connection`() {
    // Port 0 picks a free port, the backlog is 1 and the socket listens on loopback only. The
    // server thread serves exactly one connection carrying one request.
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
      // a plain HTTP/1.1 server in front of the engine, as at the far end of a forwarded socket
      kotlin.concurrent.thread(isDaemon = true) {
        server.accept().use { socket ->
          val connection = DefaultBHttpServerConnection(null, Http1Config.DEFAULT)
          connection.bind(socket)
          val request = connection.receiveRequestHeader()
          // receiveRequestEntity attaches the body stream to the request. Without it,
          // request.entity stays null and the engine gets an empty body.
          connection.receiveRequestEntity(request)
          val answer = engine.execute(DockerHttpClient.Request.builder().method(request.method).path(request.path)
                                        .body(request.entity?.content ?: InputStream.nullInputStream()).build())
          val response = BasicClassicHttpResponse(answer.statusCode)
          response.entity = ByteArrayEntity(answer.body.readAllBytes(), ContentType.APPLICATION_JSON)
          // An explicit Content-Length lets the client read a body of known length from the
          // connection.
          response.setHeader("Content-Length", response.entity.contentLength.toString())
          connection.sendResponseHeader(response)
          connection.sendResponseEntity(response)
          connection.flush()
        }
      }
      // The client opens its socket through this factory, aimed at the port chosen when the server
      // was bound.
      val client = DockerApacheSocketBasedClient { Socket(server.inetAddress, server.localPort) }
      val request = DockerHttpClient.Request.builder().method(DockerHttpClient.Request.Method.POST).path("/networks/create")
        .putHeader("Content-Type", "application/json").bodyBytes(*"""{"Name":"backend"}""".toByteArray()).build()
      client.execute(request).use { response ->
        assertEquals(201, response.statusCode, String(response.body.readAllBytes()))
      }
    }
  }

  @Test
  fun `daemon errors are shown by their message`() {
    // The expected messages are the message field of a daemon JSON error, the message of a wrapped
    // cause, and otherwise the exception's simple class name.
    assertEquals("No such image: x", NotFoundException("{\"message\":\"No such image: x\"}\n").dockerUserFriendlyMessage())
    assertEquals("boom", CompletionException(IOException("boom")).dockerUserFriendlyMessage())
    assertEquals("IllegalStateException", IllegalStateException().dockerUserFriendlyMessage())
  }

  @Test
  fun `volume graph links volumes to the containers that mount them`() = withConnectedAgent { agent ->
    val id = agent.createWeb("data:/data")
    agent.dockerClient.createVolumeCmd().withName("spare").exec()
    // Nodes name volumes as volume:<name> and containers by id. The mounted volume data is a root
    // whose one child is the container, while spare, mounted nowhere, is a standalone node.
    val graph = computeVolumeDependenciesGraph(agent.obtainVolumes().getOrThrow().toList(), agent)
    val root = getRoots(graph).single()
    assertEquals("volume:data", root.application.uniqueName)
    assertEquals(listOf(id), root.children.map { it.application.uniqueName })
    assertEquals(listOf("volume:spare"), getStandaloneNodes(graph).map { it.application.uniqueName })
  }

  @Test
  fun `unknown container fails and an url without scheme is refused with a message`() {
    withConnectedAgent { agent ->
      assertTrue(agent.findContainer("nope").isFailure)
      // The raw client throws NotFoundException for an unknown container, whereas the agent's
      // lookup above gives a failed Result.
      assertThrows<NotFoundException> { agent.dockerClient.inspectContainerCmd("nope").exec() }
    }
    // A fresh agent given a URL without a scheme is refused by connect with an ApiTaskException
    // whose message names the problem.
    val agent = DockerAgent.createInstance()
    val error = assertThrows<ApiTaskException> {
      runBlocking { agent.connect(DockerAgentConfig.Impl("/var/run/docker.sock", null), cliFacade, DockerAuthProvider.Creator { DockerAuthProvider.Default(cliFacade, it) }) }
    }
    assertTrue(error.message!!.contains("must start with a scheme"), error.message)
  }
}
