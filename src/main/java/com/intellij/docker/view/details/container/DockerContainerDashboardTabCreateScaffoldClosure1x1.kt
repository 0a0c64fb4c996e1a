/*
 * Fills a scrollable scaffold with three segments, bound to the tab's environment, port and volume
 * models. The environment and port segments get their setup from separate closure objects. The
 * volume segment is set up inline with a text fragment, a copy data provider and a renderer.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.ui.utils.appendSpace
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.view.details.addStandardEditAction
import com.intellij.docker.view.details.addStandardRemoveAction
import com.intellij.ui.SimpleTextAttributes

internal class DockerContainerDashboardTabCreateScaffoldClosure1x1(private val tab: DockerContainerDashboardTab) : (Scaffold) -> Unit {
  override fun invoke(scrollableSegment: Scaffold) {
    scrollableSegment.segment(tab.myEnvironmentsModel, DockerContainerDashboardTabCreateScaffoldClosure1x1x1(tab))
    scrollableSegment.segment(tab.myPortsModel, DockerContainerDashboardTabCreateScaffoldClosure1x1x2(tab))
    scrollableSegment.segment(tab.myVolumesModel) {
      textFragment(DockerContainerDashboardTabCreateScaffoldClosure1x1x3x1(tab))
      copyDataProvider = DockerContainerDashboardTabCreateScaffoldClosure1x1x3x2
      // Each volume shows its host path and container path joined by " : ", then its access mode
      // in gray, then edit and remove actions bound to that volume.
      cellRenderer = { volume ->
        append("${volume.hostPath} : ${volume.containerPath}")
        if (volume.isReadOnly) {
          // For example, a read-only volume from /data to /app shows "/data : /app : ro" before
          // the grayed read-only message, while a writable volume gets no ro suffix.
          append(" : ro".asNlsSafe())
          appendSpace()
          append(DockerBundle.message("DockerContainerDashboardTab.port.read.only"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
        else {
          appendSpace()
          append(DockerBundle.message("DockerContainerDashboardTab.port.read.and.write"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
        addStandardEditAction(DockerContainerDashboardTabCreateScaffoldClosure1x1x3x3x1(tab, volume))
        addStandardRemoveAction(DockerContainerDashboardTabCreateScaffoldClosure1x1x3x3x2(tab, volume))
      }
    }
  }
}
