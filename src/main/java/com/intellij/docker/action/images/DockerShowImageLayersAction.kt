/*
 * Opens the layers tab for an image, creating it on first use, and selects it on the UI thread.
 */
package com.intellij.docker.action.images

import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.view.details.image.layers.DockerImageLayersTab
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.ui.UIUtil

class DockerShowImageLayersAction : ImageActionBase() {
  override fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime) {
    val tabManager = runtime.tabManager
    var tab = tabManager.findTab { it is DockerImageLayersTab } as DockerImageLayersTab?
    if (tab == null) {
      tab = DockerImageLayersTab(tabManager, runtime)
      tabManager.addTab(tab)
    }

    // Copying into a val lets the lambda capture a fixed non-null tab instead of the mutable var.
    val layersTab = tab
    UIUtil.invokeLaterIfNeeded { tabManager.selectContent(layersTab.content) }
  }
}
