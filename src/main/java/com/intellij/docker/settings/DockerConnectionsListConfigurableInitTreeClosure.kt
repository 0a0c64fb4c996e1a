/*
 * Maps a tree path to the display name of its last node; the cast throws if that node is not a
 * MasterDetailsComponent.MyNode.
 */
package com.intellij.docker.settings

import com.intellij.openapi.ui.MasterDetailsComponent
import javax.swing.tree.TreePath

internal object DockerConnectionsListConfigurableInitTreeClosure : (TreePath) -> String {
  override fun invoke(treePath: TreePath): String = (treePath.lastPathComponent as MasterDetailsComponent.MyNode).displayName
}
