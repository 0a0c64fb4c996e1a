/*
 * Presents one registry namespace as a service-view node whose children are repository nodes. The
 * repository list loads once, lazily, in the given scope. Both the blocking getServices path and
 * the future-returning path build their nodes from that cached list through getRepositoryNodes.
 * Equality and hashing use the configuration, the namespace and the label.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.view.registry.DockerRegistryServiceViewDescriptor
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.util.suspendingLazy
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CompletableFuture

@ApiStatus.Experimental
class DockerNamespaceNode(override val configuration: DockerRegistryConfiguration, val namespace: DockerRegistry.Namespace, private val scope: CoroutineScope) :
  DockerRegistryNodeBase(), ServiceViewProvidingContributor<DockerRegistryNodeBase, DockerNamespaceNode>, ServiceViewLazyContributor {
  override val label: String = namespace.label
  // Repositories are fetched once on first access and then reused
  private val myRepositories = scope.suspendingLazy { namespace.getRepositories() }

  /**
   * Ordering uses only the label, so two nodes with the same label compare as 0 even when equals
   * tells them apart.
   */
  override fun compareTo(other: DockerRegistryNodeBase): Int {
    return label.compareTo(other.label)
  }

  override fun getServices(project: Project): List<DockerRegistryNodeBase> {
    // Blocks the calling thread until loading finishes or is cancelled; the progress title
    // includes this namespace's label.
    return runBlockingCancellable {
      val title = DockerBundle.message("progress.title.loading.repositories.for", label)
      tryGetNodesWithProgress(configuration, scope.coroutineContext, project, title) { getRepositoryNodes() }
    }
  }

  /**
   * Each call wraps the cached list in new DockerRepositoryNode objects that share this node's
   * configuration and scope.
   */
  suspend fun getRepositoryNodes(): List<DockerRepositoryNode> = myRepositories.getValue().map {
    DockerRepositoryNode(configuration, it, scope)
  }

  fun getRepositoryNodesPromise(): CompletableFuture<List<DockerRepositoryNode>> {
    // The future runs in the scope from DockerMainCoroutineScopeHolder rather than in this node's
    // own scope.
    return DockerMainCoroutineScopeHolder.getInstance().future {
      getRepositoryNodes()
    }
  }

  override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
    // Built once per call; the descriptor returns this same object from every getPresentation
    // call.
    val presentationData = PresentationData(label, null, AllIcons.Debugger.Frame, null)
    return object : DockerRegistryServiceViewDescriptor() {
      override fun getPresentation(): PresentationData {
        return presentationData
      }
    }
  }

  override fun getServiceDescriptor(project: Project, service: DockerRegistryNodeBase): ServiceViewDescriptor {
    // Each child node supplies its own descriptor.
    return service.getNodeViewDescriptor(project)
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    // The contributor as a whole always shows the fixed title "Namespace".
    return SimpleServiceViewDescriptor("Namespace", null)
  }

  override fun asService(): DockerNamespaceNode {
    return this
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DockerNamespaceNode) return false

    if (configuration != other.configuration) return false
    if (namespace != other.namespace) return false
    if (label != other.label) return false

    return true
  }

  override fun hashCode(): Int {
    // Uses a multiplier of 31 over the same three fields that equals compares, so equal nodes
    // always hash alike.
    var result = configuration.hashCode()
    result = 31 * result + namespace.hashCode()
    result = 31 * result + label.hashCode()
    return result
  }

}
