// Stand-in for the host platform's ExternalLibrariesWorkspaceModelNodesProvider: makes the External Libraries node of a workspace-model entity.
package com.intellij.ide.projectView.impl.nodes

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.WorkspaceEntity

interface ExternalLibrariesWorkspaceModelNodesProvider<T : WorkspaceEntity> {
  val workspaceClass: Class<T>

  fun createNode(entity: T, project: Project, settings: ViewSettings?): AbstractTreeNode<*>?
}
