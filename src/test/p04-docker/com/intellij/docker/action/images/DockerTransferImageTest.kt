/*
 * Runs the image transfer closure directly, with a second engine object, target, as the
 * destination. connectTo routes servers by API URL: one URL connects to target, another fails as
 * refused, and all others go to the base class's engine. transferTo registers a temporary server
 * for a URL and collects project notifications. It pulls nginx:1.25 into the source engine, waits
 * for the image node and runs the closure to completion. The test then checks target's images and
 * the notification types.
 */
package com.intellij.docker.action.images

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.remoteServer.configuration.RemoteServersManager
import dockerengine.DockerEngineStandIn
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

/** The transfer of an image from its connection to another one, as the transfer action's body does it once a connection is chosen. */
class DockerTransferImageTest : EngineConnectionTestBase() {
  private val target = DockerEngineStandIn()

  /**
   * The exception on the refusing URL is how a failed connection to the chosen server is produced;
   * the closure must turn it into an error notification.
   */
  override fun connectTo(config: DockerCloudConfiguration): DockerAgentConfig = when (config.apiUrl) {
    "tcp://target:2375" -> DockerAgentConfig.Impl(config.apiUrl, null, { target })
    "tcp://refusing:2375" -> throw IllegalStateException("Connection refused")
    else -> super.connectTo(config)
  }

  private fun transferTo(url: String): List<Notification> {
    val manager = RemoteServersManager.getInstance()
    val selected = manager.createServer(DockerCloudType.getInstance(), "Target")
    selected.configuration.apply { apiUrl = url; customConfiguratorId = "engine stand-in" }
    manager.addServer(selected)
    // A fresh list for each call, so each result holds only what was posted during that transfer.
    val notifications = mutableListOf<Notification>()
    project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { notifications.add(it) })
    try {
      val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
      // The second call pulls again; the image is then already present on the source engine.
      client.pullImageCmd("nginx").withTag("1.25").start().awaitCompletion()
      val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
      val deadline = System.currentTimeMillis() + 10_000
      while (connection.runtimesManager.images.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
      // single requires exactly one image node on the source connection.
      val image = connection.runtimesManager.images.values.single()
      // runBlocking returns only once the suspend closure finishes. Its arguments are the source
      // server, project, chosen server, image reference, image node, repository and tag.
      runBlocking {
        DockerTransferImageActionDoPerformActionClosure(server, project, selected, "nginx:1.25", image, "nginx", "1.25").invoke(this)
      }
      return notifications
    }
    finally {
      // The chosen server is removed even if the transfer throws, so it does not stay registered
      // into the next call.
      manager.removeServer(selected)
    }
  }

  @Test
  fun `the image is saved from its connection and loaded into the chosen one, or the failure is notified`() {
    val done = transferTo("tcp://target:2375")
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), target)
    // target must end up with exactly the one tag nginx:1.25.
    assertEquals(listOf("nginx:1.25"), client.listImagesCmd().exec().flatMap { it.repoTags.toList() })
    // A successful transfer posts exactly one notification, of type INFORMATION.
    assertEquals(listOf(NotificationType.INFORMATION), done.map { it.type })

    val failed = transferTo("tcp://refusing:2375")
    // The refused connection posts exactly one notification, of type ERROR.
    assertEquals(listOf(NotificationType.ERROR), failed.map { it.type })
  }
}
