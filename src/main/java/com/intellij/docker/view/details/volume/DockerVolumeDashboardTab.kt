/*
 * Builds the dashboard tab for a Docker volume runtime: a header segment with the volume's name,
 * in-use marker, driver and inspect/remove buttons, then list segments for the attached container
 * and the volume's labels. Those list segments read from two list models that refreshTab fills.
 * Labels are loaded only on the first refresh, while the container list is re-synced on every
 * refresh before the base class refresh runs.
 */
package com.intellij.docker.view.details.volume

import com.intellij.docker.action.InspectDockerAction
import com.intellij.docker.action.volumes.DeleteVolumeAction
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.select
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes
import javax.swing.DefaultListModel

class DockerVolumeDashboardTab(tabManager: DockerTabManager, runtime: DockerVolumeRuntime) : DockerAbstractDashboardTab<DockerVolumeRuntime>(tabManager, runtime) {
  companion object {
    /**
     * Matches exactly 64 lowercase hex characters; matches needs the whole string, so a name with
     * any prefix or uppercase letters fails.
     */
    private val SHA256 = Regex("[0-9a-f]{64}")
  }

  /**
   * Null or empty receivers return false without reaching the regex.
   */
  private fun String?.isSha256(): Boolean {
    if (this.isNullOrEmpty()) return false
    return SHA256.matches(this)
  }

  override fun createScaffold(): Scaffold = Scaffold {
    segment {
      textFragment {
        val isInUse = DockerUtils.isInUse(runtime)
        icon = runtime.status.icon
        runtime.volume.name?.let {
          // A name that is a bare 64-character hex ID is shown shortened and greyed, with the full
          // ID in the tooltip; any other name is shown in full in bold, and a null name appends
          // nothing.
          if (it.isSha256()) {
            append(it.shortenDockerId(), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            toolTipText = it
          }
          else {
            append(it, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          }
        }
        if (isInUse) {
          append("  ${DockerBundle.message("DockerVolumeDashboardTab.in.use")}", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }
      }
      textFragment {
        // A null driver becomes empty, so the driver fragment stays blank.
        val driver: String = runtime.volume.driver ?: ""
        if (driver.isNotEmpty()) {
          append(DockerBundle.message("DockerVolumeDetails.VolumePropertiesEditor.property.driver"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
          append("   $driver", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
      }
      button(AllIcons.Actions.Find, DockerBundle.message("action.Docker.RemoteServers.InspectContainerOrImage.text"), InspectDockerAction())
      button(AllIcons.Actions.GC, DockerBundle.message("DockerAbstractDashboardTab.action.remove.hint"), DeleteVolumeAction())
    }
    segment(myContainersModel) {
      textFragment {
        append(DockerBundle.message("DockerNetworkDetails.ContainersEditor.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
      cellRenderer = { container ->
        icon = container.status.icon
        append(container.presentableName, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
          // Clicking the container link selects that container.
          container.select()
        }
      }
    }
    segment(myLabelsModel) {
      textFragment {
        append(DockerBundle.message("DockerRuntimeLabelsTab.tab.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
      // Each label pair renders as "name = value", with the value in bold.
      cellRenderer = { (name, value) ->
        append(name.asNlsSafe())
        append(" = ")
        append(value.asNlsSafe(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      }
    }
  }

  private val myContainersModel: DefaultListModel<DockerContainerRuntime> = DefaultListModel()
  private val myLabelsModel: DefaultListModel<Pair<String, String>> = DefaultListModel()

  /**
   * Set on the first refresh so labels are added once; later changes to the runtime's labels are
   * not picked up.
   */
  @Volatile
  private var myIsInitialized = false

  override fun refreshTab(selected: Boolean) {
    if (!myIsInitialized) {
      myIsInitialized = true
      // A null labels map adds nothing.
      myLabelsModel.addAll(runtime.volume.labels?.toList() ?: emptyList())
    }

    refreshAttachedToContainer()
    super.refreshTab(selected)
  }

  /**
   * Keeps the model at most one entry: it is cleared when no container is attached, replaced when
   * a different one is attached, and left unchanged when the same container is already present.
   */
  private fun refreshAttachedToContainer() {
    val attachedToNow = runtime.attachedToContainer
    when {
      attachedToNow == null -> myContainersModel.clear()
      !myContainersModel.contains(attachedToNow) -> {
        myContainersModel.clear()
        myContainersModel.addElement(attachedToNow)
      }
    }
  }
}
