/*
 * Builds the containers segment of an image's dashboard: a grayed heading, then one cell per
 * container runtime that uses the image. Each cell takes its icon from the container's status. A
 * container with a display name becomes a link that selects it; otherwise its display id is shown
 * grayed.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.select
import com.intellij.ui.SimpleTextAttributes

internal object DockerImageDashboardTabCreateScaffoldClosure1x3 : (Scaffold.SegmentWithElements<DockerContainerRuntime>) -> Unit {
  override fun invoke(segment: Scaffold.SegmentWithElements<DockerContainerRuntime>) {
    segment.textFragment {
      append(DockerBundle.message("DockerImageDashboardTab.segment.containers"),
             SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
    segment.cellRenderer = { container ->
      icon = container.status.icon

      val containerName = with(DockerImageDashboardTab) { container!!.displayName() }
      if (containerName != null) {
        renderLink(this, containerName, container)
      }
      else {
        // Fallback when displayName() returns null, so every container still gets a visible label.
        append(with(DockerImageDashboardTab) { container.displayId() }, SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
    }
  }

  // Named containers are shown as links that select the container
  private fun renderLink(renderer: com.intellij.docker.ui.scaffold.ScaffoldCellRenderer<DockerContainerRuntime>,
                         containerName: String,
                         container: DockerContainerRuntime) {
    // The trailing lambda is the link's handler and calls select on this container.
    renderer.append(containerName,
                    SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
      container.select()
    }
  }
}
