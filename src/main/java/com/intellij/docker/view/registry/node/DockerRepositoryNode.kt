/*
 * Represents one registry repository in the services view, with its tags as child nodes. The tag
 * list comes from repository.getTags(), run lazily in the given coroutine scope and held for later
 * calls. getTagNodes wraps each tag in a DockerRegistryTagNode that shares this node's
 * configuration. getServices blocks the caller cancellably while those nodes load under a progress
 * title naming the repository. getServiceDescriptor hands each child's view over to that child's
 * own node descriptor.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.view.registry.DockerRegistryServiceViewDescriptor
import com.intellij.docker.DockerIcons
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.view.details.DockerLogsPanel
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class DockerRepositoryNode(
  override val configuration: DockerRegistryConfiguration,
  val repository: DockerRegistry.Repository,
  private val scope: CoroutineScope,
) : DockerRegistryNodeBase(), ServiceViewProvidingContributor<DockerRegistryNodeBase, DockerRepositoryNode>,
    ServiceViewLazyContributor, DockerRegistryNodeWithLogging {
  override val label: String = repository.label

  /**
   * Nothing is fetched when the node is built; getTags runs only on the first getValue, and later
   * calls reuse that result.
   */
  private val myTags: SuspendingLazy<List<DockerRegistry.Tag>> =
    scope.suspendingLazy { repository.getTags() }

  @get:ApiStatus.Internal
  override val panel: DockerLogsPanel by lazy { DockerLogsPanel() }

  override fun getServices(project: Project): List<DockerRegistryNodeBase> {
    return runBlockingCancellable {
      val title = DockerBundle.message("progress.title.loading.tags.for", label)
      // The loader gets this node's scope context, configuration and title, and getTagNodes
      // supplies the list to show.
      tryGetNodesWithProgress(configuration, scope.coroutineContext, project, title) {
        getTagNodes()
      }
    }
  }

  /**
   * Makes new node objects on each call, but because tag nodes compare by value, they equal the
   * nodes from earlier calls for the same tags.
   */
  suspend fun getTagNodes(): List<DockerRegistryTagNode> {
    return myTags.getValue().map { tag -> DockerRegistryTagNode(configuration, tag) }
  }

  /**
   * Each child builds its own descriptor, so tags show with their own icon and panel.
   */
  override fun getServiceDescriptor(project: Project, service: DockerRegistryNodeBase): ServiceViewDescriptor {
    return service.getNodeViewDescriptor(project)
  }

  override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
    val presentation = PresentationData(label, null, DockerIcons.SingleImage, null)
    return object : DockerRegistryServiceViewDescriptor() {
      override fun getContentComponent(): JPanel {
        return panel.mainPanel
      }

      override fun getPresentation(): PresentationData {
        return presentation
      }
    }
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return SimpleServiceViewDescriptor("Repository", null)
  }

  /**
   * Returns itself, so the repository node is the service this contributor provides.
   */
  override fun asService(): DockerRepositoryNode {
    return this
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DockerRepositoryNode) return false
    if (configuration != other.configuration) return false
    if (repository != other.repository) return false
    if (label != other.label) return false
    return true
  }

  /**
   * Mirrors the fields checked in equals, keeping hashes consistent for equal repository nodes.
   */
  override fun hashCode(): Int {
    var result = configuration.hashCode()
    result = 31 * result + repository.hashCode()
    result = 31 * result + label.hashCode()
    return result
  }
}
