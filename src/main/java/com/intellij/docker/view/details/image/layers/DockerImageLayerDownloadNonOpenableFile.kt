/*
 * A layer-tree action that is enabled only for a selected file that is not a folder and has no
 * preview file. Running it launches the download of that node in the Docker main coroutine scope.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import kotlinx.coroutines.coroutineScope

/**
 * Saves the selected file of an image layer, one that has no preview to open, as a scratch file
 * and selects it in the project view.
 */
class DockerImageLayerDownloadNonOpenableFile(private val tree: DockerImageLayerFilesTree, val image: DockerImageRuntime)
  : DumbAwareAction(DockerBundle.message("DockerImageLayersTab.action.download.file"), null, AllIcons.Actions.Download) {

  /**
   * Null when nothing is selected or the selection is not a file node; update then disables the
   * action.
   */
  private val selectedNode: DockerImageLayerFileNodeWrapper?
    get() = tree.lastSelectedPathComponent as? DockerImageLayerFileNodeWrapper

  override fun update(e: AnActionEvent) {
    val node = selectedNode
    e.presentation.isEnabled = e.project != null && node != null && !node.info.isDirectory && node.info.tempFileForPreviewPath == null
  }

  /**
   * update reads the Swing tree's selection, so it is asked to run on the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val node = selectedNode ?: return
    // The node was taken from the selection before launching, so later selection changes don't
    // affect this download.
    DockerMainCoroutineScopeHolder.getInstance().launch {
      downloadNodeInBackground(project, node)
    }
  }

  suspend fun downloadNodeFile(node: DockerImageLayerFileNodeWrapper, project: Project) {
    coroutineScope {
      DockerImageLayerDownloadNonOpenableFileActionPerformedClosure1x1(this@DockerImageLayerDownloadNonOpenableFile, node, project).invoke(this)
    }
  }
}
