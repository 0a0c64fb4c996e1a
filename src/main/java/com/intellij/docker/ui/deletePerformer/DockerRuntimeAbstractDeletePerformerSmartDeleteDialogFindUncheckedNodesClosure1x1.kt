/*
 * Stateless predicate that returns true exactly when the given tree node's checkbox is unchecked.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.ui.CheckedTreeNode

internal object DockerRuntimeAbstractDeletePerformerSmartDeleteDialogFindUncheckedNodesClosure1x1 : (CheckedTreeNode) -> Boolean {
  override fun invoke(node: CheckedTreeNode): Boolean = node.isChecked.not()
}
