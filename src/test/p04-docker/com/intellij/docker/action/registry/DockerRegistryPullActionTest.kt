/*
 * Checks the pull action on tags in the registries view. tagOf builds the smallest chain of
 * registry, namespace, repository and tag that a DockerRegistryTagNode needs, with empty listings,
 * and event makes a popup event selecting one node. The first test pulls tag 1.2 of team/app from
 * a custom registry host and from Docker Hub's address, and checks that the engine then holds the
 * expected references. The second checks that the action is hidden for a non-tag node and disabled
 * once no Docker server is registered.
 */
package com.intellij.docker.action.registry

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.agent.registry.model.DOCKERHUB_ADDRESS
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.view.registry.node.DockerRegistryNodeBase
import com.intellij.docker.view.registry.node.DockerRegistryTagNode
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.remoteServer.configuration.RemoteServersManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerRegistryPullActionTest : EngineConnectionTestBase() {
  /** A tag as a registry lists it: registry host, namespace, repository and tag name. */
  private fun tagOf(host: String, namespace: String, repository: String, tag: String): DockerRegistry.Tag {
    val registry = object : DockerRegistry {
      // The host appears both as an https URL and bare; the bare host decides the pulled
      // reference's prefix, as the first test shows.
      override val addresses = DockerRegistry.Addresses(WebAddress("https://$host"), WebAddress(host))
      // Listings return nothing; the tests start from the tag and never browse down.
      override suspend fun getNamespaces() = emptyList<DockerRegistry.Namespace>()
      override suspend fun checkCredentials(userdata: DockerRegistry.Userdata) {}
    }
    val namespaceNode = object : DockerRegistry.Namespace {
      override val label = namespace
      override val name = namespace
      override val registry = registry
      override suspend fun getRepositories() = emptyList<DockerRegistry.Repository>()
    }
    val repositoryNode = object : DockerRegistry.Repository {
      override val label = repository
      override val name = repository
      override val namespace = namespaceNode
      override suspend fun getTags() = emptyList<DockerRegistry.Tag>()
    }
    return object : DockerRegistry.Tag {
      override val label = tag
      override val name = tag
      override val repository = repositoryNode
    }
  }

  private fun event(selected: Any) = AnActionEvent.createFromDataContext("ServicesViewPopup", null, DataContext { key ->
    when (key) {
      CommonDataKeys.PROJECT.name -> project
      PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(selected)
      else -> null
    }
  })

  @Test
  fun `a tag selected in the registries view is pulled through the only connection, Docker Hub's without its host`() {
    // The configuration keeps one address for both passes, so the different references below come
    // from the tag's host, not from this configuration.
    val configuration = DockerRegistryConfiguration().withName("Team registry").apply { address = "registry.example:5000"; username = "ci" }
    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.PullRegistryTag")
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    val expected = mutableListOf<String>()
    // A custom host is kept as the reference's prefix, while Docker Hub's address is dropped,
    // giving team/app:1.2.
    for ((host, pulled) in listOf("registry.example:5000" to "registry.example:5000/team/app:1.2", DOCKERHUB_ADDRESS to "team/app:1.2")) {
      val node = DockerRegistryTagNode(configuration, tagOf(host, "team", "app", "1.2"))
      val event = event(node)
      action.update(event)
      assertTrue(event.presentation.isEnabledAndVisible)
      action.actionPerformed(event)
      // References accumulate because the image from the first pass stays on the engine.
      expected += pulled
      val deadline = System.currentTimeMillis() + 20_000
      // Waits up to 20 s until the engine holds as many images as expected references, then
      // compares the sets of all their tags.
      while (client.listImagesCmd().exec().size < expected.size && System.currentTimeMillis() < deadline) Thread.sleep(100)
      assertEquals(expected.toSet(), client.listImagesCmd().exec().flatMap { it.repoTags.toList() }.toSet())
      // After the pull, the node's panel holds a handler.
      assertNotNull(node.panel.myHandler)
    }
  }

  @Test
  fun `the pull is not offered for a registry's other nodes, nor without a Docker connection`() {
    val configuration = DockerRegistryConfiguration().withName("Team registry")
    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.PullRegistryTag")
    // The Loading node is not a tag, so the action must stay hidden for it.
    val other = event(DockerRegistryNodeBase.Loading(configuration))
    action.update(other)
    assertFalse(other.presentation.isVisible)

    // Removes the base class's server, leaving no Docker connection to pull through.
    RemoteServersManager.getInstance().removeServer(server)
    val tag = event(DockerRegistryTagNode(configuration, tagOf("registry.example:5000", "team", "app", "1.2")))
    action.update(tag)
    // With no connection the tag still shows the action, but disabled.
    assertTrue(tag.presentation.isVisible)
    assertFalse(tag.presentation.isEnabled)
  }
}
