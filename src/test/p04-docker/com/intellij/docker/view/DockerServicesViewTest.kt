/*
 * Tests the Docker node tree in the Services view, using the engine from EngineConnectionTestBase.
 * Each test starts with an nginx image and a container named web that is created but never
 * started. serverTree reads node texts under the server node as a map from group text to child
 * texts. Tests poll that map because the tree fills asynchronously after connect. connectTo is
 * overridden so one test can make the connection fail.
 */
package com.intellij.docker.view

import com.github.dockerjava.api.model.PruneType
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.utils.ExternalToolException
import com.intellij.execution.services.ServiceViewContributor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class DockerServicesViewTest : EngineConnectionTestBase() {
  /**
   * When true, connectTo throws before delegating, which gives the failed-connection test its
   * error.
   */
  private var engineDown = false

  override fun connectTo(config: DockerCloudConfiguration): DockerAgentConfig {
    if (engineDown) throw ExternalToolException("engine is down")
    return super.connectTo(config)
  }

  @BeforeEach
  fun createWeb() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    client.createContainerCmd("nginx:latest").withName("web").exec()
  }

  /** The node texts under the server's node in the registered Services view contributor: group to its children. */
  private fun serverTree(): Map<String, List<String>> {
    val contributor = ServiceViewContributor.CONTRIBUTOR_EP_NAME.extensionList.filterIsInstance<DockerMainServiceViewContributor>().single()
    // The server node is found by its presentable text; single fails unless exactly one node reads
    // Engine.
    val serverNode = contributor.getServices(project).single { contributor.getServiceDescriptor(project, it).presentation.presentableText == "Engine" }
    fun DockerRuntimeServiceViewContributor.text() = getServiceDescriptor(project, this).presentation.presentableText!!
    return serverNode.getServices(project).associate { group -> group.text() to group.getServices(project).map { it.text() } }
  }

  private fun connect() = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)

  @Test
  fun `a connected server lists the engine's containers and images as nodes`() {
    connect()
    var tree = serverTree()
    val deadline = System.currentTimeMillis() + 10_000
    // Polls while every group is empty, for up to 10 seconds, and puts the tree in any failure
    // message.
    while (tree.values.flatten().isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(100)
      tree = serverTree()
    }
    assertTrue(tree.values.any { it == listOf("/web") }, tree.toString())
    assertTrue(tree.values.any { it == listOf("nginx:latest") }, tree.toString())
  }

  @Test
  fun `images, networks and volumes deleted, created or pruned on the engine show in the tree without a refresh`() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    connect()
    fun treeWhen(condition: (Map<String, List<String>>) -> Boolean): Map<String, List<String>> {
      val deadline = System.currentTimeMillis() + 10_000
      while (!condition(serverTree()) && System.currentTimeMillis() < deadline) Thread.sleep(100)
      return serverTree()
    }
    // the events' stream opens after the connection: volumes are made until one shows
    for (probe in 1..50) {
      client.createVolumeCmd().withName("probe$probe").exec()
      Thread.sleep(200)
      if (serverTree()["Volumes"].orEmpty().isNotEmpty()) break
    }
    client.listVolumesCmd().exec().volumes.forEach { client.removeVolumeCmd(it.name).exec() }
    client.removeImageCmd("nginx:latest").withForce(true).exec()
    client.pullImageCmd("busybox").withTag("latest").start().awaitCompletion()
    client.createNetworkCmd().withName("backend").exec()
    // Networks include the engine's default bridge, host and none. Containers is dropped from both
    // sides because this test changes no container.
    val expected = mapOf("Images" to listOf("busybox:latest"), "Networks" to listOf("backend", "bridge", "host", "none"), "Volumes" to emptyList())
    assertEquals(expected, treeWhen { it - "Containers" == expected } - "Containers")
    client.pruneCmd(PruneType.NETWORKS).exec()
    // Pruning removes only backend, which no container uses, leaving the three defaults.
    assertEquals(listOf("bridge", "host", "none"), treeWhen { it["Networks"]?.size == 3 }["Networks"])
  }

  // While the Filter menu hides them, stopped containers (the created "web") and untagged images leave the tree.
  @Test
  fun `the filter leaves out stopped containers and untagged images`() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("busybox").withTag("latest").start().awaitCompletion()
    // Moving the nginx:latest tag onto busybox leaves the original nginx image untagged and gives
    // busybox two tags, so Images holds two entries.
    client.tagImageCmd("busybox:latest", "nginx", "latest").exec()
    connect()
    val deadline = System.currentTimeMillis() + 10_000
    // Waits until both images, including the untagged one, are listed before the filter is
    // switched on.
    while (serverTree()["Images"].orEmpty().size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val filter = DockerTreeFilter.getInstance()
    filter.setStoppedContainersHidden(true)
    filter.setUntaggedImagesHidden(true)
    try {
      // With untagged images hidden, one busybox node remains, its text listing both tags joined
      // by comma and space; Containers stays as an empty group.
      assertEquals(mapOf("Containers" to emptyList<String>(), "Images" to listOf("busybox:latest, nginx:latest")), serverTree() - "Networks" - "Volumes")
    }
    finally {
      // DockerTreeFilter is a shared instance, so both flags are cleared even if the assertion
      // fails.
      filter.setStoppedContainersHidden(false)
      filter.setUntaggedImagesHidden(false)
    }
    assertEquals(listOf("/web"), serverTree()["Containers"])
  }

  @Test
  fun `a failed connection shows no nodes`() {
    engineDown = true
    val failed = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server)
    val error = assertThrows<ExecutionException> { failed.get(30, TimeUnit.SECONDS) }
    assertEquals("engine is down", error.cause?.message)
    // A failed connection adds no groups at all, so the map is empty rather than holding empty
    // groups.
    assertEquals(emptyMap<String, List<String>>(), serverTree())
  }
}
