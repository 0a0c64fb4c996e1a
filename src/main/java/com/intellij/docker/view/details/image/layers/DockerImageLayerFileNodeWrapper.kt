/*
 * Mirrors a layer's file hierarchy as Swing tree nodes and opens previewable layer files in the
 * editor. Each wrapper builds its whole subtree when it is constructed, and it keeps the file's
 * info, name and size. Opening copies the file's preview temp file into a scratch file, selects
 * that file in the project view and then opens it in the editor.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer.LayerFileNode
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.utils.getOrCreateScratchFile
import com.intellij.docker.utils.openInEditor
import com.intellij.docker.utils.selectInProjectView
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresEdt
import javax.swing.tree.DefaultMutableTreeNode

/**
 * A files-tree node over a layer file node; its children wrap the file node's children.
 */
class DockerImageLayerFileNodeWrapper(val node: LayerFileNode) : DefaultMutableTreeNode(node) {
  val info = node.info
  val name = node.name
  val size = node.size

  init {
    // Recursion wraps every descendant eagerly, so one wrapper exists per file node and the Swing
    // tree never needs lazy loading.
    node.children.forEach { add(DockerImageLayerFileNodeWrapper(it)) }
  }
}

@RequiresEdt
fun DockerImageLayerFileNodeWrapper.openFileInEditorIfPossible(project: Project, image: DockerImageRuntime) {
  val tempFilePath = info.tempFileForPreviewPath
  // Nodes without a preview temp file are skipped silently, so nothing opens.
  if (tempFilePath != null) {
    // Keeps each image's files apart: the path is docker_image_ with the shortened image id, then
    // the file's path inside the layer.
    val scratchFilePath = "docker_image_${image.id.shortenDockerId()}/${info.path}"
    val scratchFileBytes = tempFilePath.toFile().readBytes()
    // Creating the scratch file changes the virtual file system, so it runs in a write action.
    val scratchFile = runWriteAction {
      getOrCreateScratchFile(scratchFilePath, scratchFileBytes, true)
    }
    // select file then open the editor
    val projectFile = scratchFile.selectInProjectView(project, false)
    projectFile.openInEditor(project, false)
  }
}
