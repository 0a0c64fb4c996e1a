/*
 * Shows a dashboard tab for the volumes group: a header with the group's icon and name, an in-use
 * count and buttons to create or prune volumes, above a scrollable list of volumes. The list is
 * drawn from provider.myModel, and refreshTab refills that model from provider.myVolumes, so the
 * provider's volume list is the single source both parts read.
 */
package com.intellij.docker.view.details.volume

import com.intellij.docker.ui.utils.appendSpace
import com.intellij.docker.action.PruneAction
import com.intellij.docker.action.volumes.CreateVolumeAction
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes

class VolumesGroupDashboardTab(tabManager: DockerTabManager,
                               private val provider: DockerVolumesGroupDetailsProvider,
                               group: DockerGroupRuntime.VolumesGroup) : DockerAbstractDashboardTab<DockerGroupRuntime.VolumesGroup>(tabManager, group) {

  override fun createScaffold(): Scaffold {
    return Scaffold {
      segment {
        textFragment {
          setIcon(DockerGroupRuntime.VolumesGroup.icon())
          append(DockerGroupRuntime.VolumesGroup.displayName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }

        textFragment {
          // A volume counts as in use when attachedToContainer is non-null; with 5 volumes of
          // which 2 are attached, the message receives 2 and 5.
          val usedVolumes = provider.myVolumes.filter { it.attachedToContainer != null }
          append(DockerBundle.message("DockerVolumeDashboardTab.in.use.count", usedVolumes.size, provider.myVolumes.size),
                 SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }

        button(AllIcons.General.Add, DockerBundle.message("action.Docker.RemoteServers.CreateVolume.text"),
               CreateVolumeAction())
        button(AllIcons.Actions.GC, DockerBundle.message("action.Docker.RemoteServers.Prune.text"), PruneAction())
      }
      scrollableSegment {
        segment(provider.myModel) {
          // Each volume row is a link that selects the volume; only attached volumes also get a
          // tooltip and a "← container" link that selects the container.
          cellRenderer = { volume ->
            setIcon(volume.status.icon)
            append(volume.presentableName, SimpleTextAttributes.LINK_ATTRIBUTES) {
              volume.select()
            }
            volume.attachedToContainer?.let { container ->
              setToolTipText(DockerBundle.message("DockerVolumesGroupDetailsProvider.node.tooltip",
                                                  volume.presentableName,
                                                  container.presentableName))
              appendSpace()
              append("←", SimpleTextAttributes.GRAYED_ATTRIBUTES)
              appendSpace()
              append(container.presentableName, SimpleTextAttributes.LINK_ATTRIBUTES) {
                container.select()
              }
            }
          }
        }
      }
    }
  }

  override fun refreshTab(selected: Boolean) {
    // Clearing before addAll keeps the model an exact copy of myVolumes, with no rows left over
    // from earlier refreshes, before the base class refresh runs.
    provider.myModel.clear()
    provider.myModel.addAll(provider.myVolumes)
    super.refreshTab(selected)
  }
}
