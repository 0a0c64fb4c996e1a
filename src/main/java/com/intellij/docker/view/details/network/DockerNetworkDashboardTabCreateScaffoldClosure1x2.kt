/*
 * Configures a segment whose elements are ContainerCell values by giving it a text fragment and a
 * cell renderer, both built from the same network tab.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.ui.scaffold.Scaffold

internal class DockerNetworkDashboardTabCreateScaffoldClosure1x2(private val tab: DockerNetworkDashboardTab) : (Scaffold.SegmentWithElements<ContainerCell>) -> Unit {
  override fun invoke(segment: Scaffold.SegmentWithElements<ContainerCell>) {
    segment.textFragment(DockerNetworkDashboardTabCreateScaffoldClosure1x2x1(tab))
    segment.cellRenderer = DockerNetworkDashboardTabCreateScaffoldClosure1x2x2(tab)
  }
}
