/*
 * A layer-tree action that is enabled only while there is a project and the selected file node has
 * a preview file. Running it asks that node to open itself in the editor for the image.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/**
 * Opens the selected file of an image layer in the editor, when it has a preview.
 */
class DockerImageLayersOpenFileAction(private val tree: DockerImageLayerFilesTree, private val image: DockerImageRuntime)
  : DumbAwareAction(DockerBundle.message("DockerImageLayersTab.action.open.file"), null, AllIcons.Actions.MenuOpen) {

  private val selectedNode: DockerImageLayerFileNodeWrapper?
    get() = tree.lastSelectedPathComponent as? DockerImageLayerFileNodeWrapper

  override fun update(e: AnActionEvent) {
    // A selection that is not a file node yields null through the safe calls and so disables the
    // action.
    e.presentation.isEnabled = e.project != null && selectedNode?.info?.tempFileForPreviewPath != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    selectedNode?.openFileInEditorIfPossible(project, image)
  }
}
