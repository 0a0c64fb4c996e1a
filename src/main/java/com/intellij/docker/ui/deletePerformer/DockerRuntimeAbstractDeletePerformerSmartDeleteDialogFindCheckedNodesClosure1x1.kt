/*
 * Stateless predicate that returns true exactly when the given tree node's checkbox is checked.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.ui.CheckedTreeNode

internal object DockerRuntimeAbstractDeletePerformerSmartDeleteDialogFindCheckedNodesClosure1x1 : (CheckedTreeNode) -> Boolean {
  override fun invoke(node: CheckedTreeNode): Boolean = node.isChecked
}
