/*
 * Casts a possibly null tree node to MyNode; a null input or a node of another type makes the cast
 * throw.
 */
package com.intellij.docker.settings

import com.intellij.openapi.ui.MasterDetailsComponent.MyNode
import javax.swing.tree.TreeNode

internal object DockerConnectionsListConfigurableRemoveNodeClosure : (TreeNode?) -> MyNode {
  override fun invoke(it: TreeNode?): MyNode = it as MyNode
}
