/*
 * Fills in an environment-variable segment of a container dashboard tab by setting its header text
 * fragment, copy data provider and cell renderer, where the fragment and renderer objects receive
 * the owning tab.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.ui.scaffold.Scaffold

internal class DockerContainerDashboardTabCreateScaffoldClosure1x1x1(private val owner: DockerContainerDashboardTab): (Scaffold.SegmentWithElements<DockerEnvVar>) -> Unit {
  override fun invoke(segment: Scaffold.SegmentWithElements<DockerEnvVar>) {
    segment.textFragment(DockerContainerDashboardTabCreateScaffoldClosure1x1x1x1(owner))
    segment.copyDataProvider = DockerContainerDashboardTabCreateScaffoldClosure1x1x1x2
    segment.cellRenderer = DockerContainerDashboardTabCreateScaffoldClosure1x1x1x3(owner)
  }
}
