package com.intellij.docker.deployment.ui

import com.intellij.docker.deployment.ui.DockerFileDeploymentEditor.RunContainerGroup

/**
 * The first time the user adds the container name (runs the built image), the children that are
 * shown by default for a run get selected with it.
 */
internal class DockerFileDeploymentEditorRunContainerGroupCreateChildrenClosure1x1x4(private val group: RunContainerGroup) : (Boolean) -> Unit {
  override fun invoke(selected: Boolean) {
    if (selected && group.myNeedRefreshChildrenVisibility) {
      group.myNeedRefreshChildrenVisibility = false
      group.myInitiallyVisibleChildren.forEach { it.isSelected = true }
    }
  }
}
