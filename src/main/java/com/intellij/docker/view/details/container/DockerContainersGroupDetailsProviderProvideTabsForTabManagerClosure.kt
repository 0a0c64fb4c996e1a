/*
 * Builds the dashboard tab for a containers group. A header shows the group's icon and name, a
 * running count and a prune button, and a scrollable list below it shows the containers through a
 * custom renderer. Both parts read the provider's myContainers and myContainersModel. refreshTab
 * refills the model from myContainers before the base refresh, which keeps the two in step.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.ui.utils.appendSpace
import com.intellij.docker.action.PruneAction
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime.ContainersGroup
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.select
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes

class DockerContainersGroupDetailsProviderProvideTabsForTabManagerClosure(
    tabManager: DockerTabManager,
    private val provider: DockerContainersGroupDetailsProvider,
    group: ContainersGroup,
) : DockerAbstractDashboardTab<ContainersGroup>(tabManager, group) {

  override fun createScaffold(): Scaffold = Scaffold {
    segment {
      textFragment {
        icon = ContainersGroup.icon()
        append(ContainersGroup.displayName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      }
      textFragment {
        // The counts are taken when the fragment is built; for example, three containers with two
        // running pass 2 and 3 to the message.
        val runningContainer = provider.myContainers.filter { it.isRunning() }
        append(DockerBundle.message("Docker.running.state", runningContainer.count(), provider.myContainers.count()),
               SimpleTextAttributes.REGULAR_ATTRIBUTES)
      }
      button(AllIcons.Actions.GC, DockerBundle.message("action.Docker.RemoteServers.Prune.text"), PruneAction())
    }
    scrollableSegment {
      segment(provider.myContainersModel) {
        // Each row shows the status icon and a link that selects the container, and the image part
        // is added only when DockerUtils.getImage returns an image.
        cellRenderer = { value: DockerApplicationRuntime ->
          icon = value.status.icon
          append(value.presentableName, SimpleTextAttributes.LINK_ATTRIBUTES) { value.select() }
          DockerUtils.getImage(value as DockerContainerRuntime)?.let { image ->
            val imageName = image.presentableName
            // Escape angle brackets so the image name is shown literally in the HTML tooltip
            val escapedImageName = imageName.map { if (it == '<') "&lt;" else if (it == '>') "&gt;" else it }.joinToString("")
            // Only the tooltip gets the escaped name, so a<b> becomes a&lt;b&gt; there, while the
            // link text appended below keeps the raw name.
            toolTipText = DockerBundle.message("DockerContainersGroupDetailsProvider.node.tooltip", value.presentableName, escapedImageName)
            appendSpace()
            append("\u2190", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            appendSpace()
            append(imageName, SimpleTextAttributes.LINK_ATTRIBUTES) { image.select() }
          }
        }
      }
    }
  }

  override fun refreshTab(selected: Boolean) {
    // Clearing before addAll makes the model an exact copy of myContainers, with no leftover or
    // doubled rows.
    provider.myContainersModel.clear()
    provider.myContainersModel.addAll(provider.myContainers)
    super.refreshTab(selected)
  }

}
