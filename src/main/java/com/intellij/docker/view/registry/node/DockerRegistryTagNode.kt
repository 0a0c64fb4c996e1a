/*
 * Represents a single image tag as a leaf in the registry tree of the services view. Its node
 * descriptor shows the tag label with a tag icon and uses the logs panel as its content component.
 * As a contributor it returns no services, so the tree ends at this node. Equality and hashing
 * combine configuration, tag and label, so two nodes built for the same tag under the same
 * configuration count as the same node.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.view.registry.DockerRegistryServiceViewDescriptor
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.view.details.DockerLogsPanel
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.NaturalComparator
import javax.swing.JPanel
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class DockerRegistryTagNode(
  override val configuration: DockerRegistryConfiguration,
  val tag: DockerRegistry.Tag,
) : DockerRegistryNodeBase(), ServiceViewContributor<DockerRegistryTagNode>, DockerRegistryNodeWithLogging {
  override val label: String = tag.label

  /**
   * Built on first access, so no panel is created for tags whose content is never shown or logged
   * to.
   */
  @get:ApiStatus.Internal
  override val panel: DockerLogsPanel by lazy { DockerLogsPanel() }

  /**
   * Natural ordering compares embedded numbers by value, so sibling tags such as "v2" and "v10"
   * sort with "v2" first rather than by plain character order.
   */
  override fun compareTo(other: DockerRegistryNodeBase): Int {
    return NaturalComparator.INSTANCE.compare(label, other.label)
  }

  override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
    // The presentation is built once per descriptor and returned unchanged on every
    // getPresentation call.
    val presentation = PresentationData(label, null, AllIcons.Nodes.Tag, null)
    return object : DockerRegistryServiceViewDescriptor() {
      override fun getContentComponent(): JPanel {
        return panel.mainPanel
      }

      override fun getPresentation(): PresentationData {
        return presentation
      }
    }
  }

  override fun getServices(project: Project): List<DockerRegistryTagNode> {
    return emptyList()
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return SimpleServiceViewDescriptor("Tag", null)
  }

  override fun getServiceDescriptor(project: Project, service: DockerRegistryTagNode): ServiceViewDescriptor {
    return SimpleServiceViewDescriptor("", null)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DockerRegistryTagNode) return false
    if (configuration != other.configuration) return false
    if (tag != other.tag) return false
    if (label != other.label) return false
    return true
  }

  /**
   * Uses the same three fields as equals, so equal nodes always yield equal hashes.
   */
  override fun hashCode(): Int {
    var result = configuration.hashCode()
    result = 31 * result + tag.hashCode()
    result = 31 * result + label.hashCode()
    return result
  }
}
