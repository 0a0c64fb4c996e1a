/*
 * A comparator over container creation times.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.runtimes.DockerContainerRuntime

// Orders the image's containers newest first
internal class DockerImageDashboardTabSpecialInlinedCompareByDescendingClosure : Comparator<DockerContainerRuntime> {
  /**
   * The arguments are swapped to reverse the order; compareValues ranks null lowest, so containers
   * without a creation time come last.
   */
  override fun compare(a: DockerContainerRuntime, b: DockerContainerRuntime): Int =
    compareValues(b.agentApplication.container.created, a.agentApplication.container.created)
}
