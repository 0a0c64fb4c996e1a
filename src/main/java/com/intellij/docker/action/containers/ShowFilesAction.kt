/*
 * Brings the container's file browser tab to the front, adding the tab on first use; the action is
 * enabled only while the container runs.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.container.ContainerBrowserTab
import com.intellij.openapi.actionSystem.AnActionEvent

class ShowFilesAction : ContainerActionBase() {
  override fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    val tabManager = runtime.tabManager
    // Looking the tab up first keeps repeated clicks from adding duplicate browser tabs.
    var tab = tabManager.findTab { it is ContainerBrowserTab }
    if (tab == null) {
      tab = ContainerBrowserTab(tabManager, runtime)
      tabManager.addTab(tab)
    }
    val content = tab.content
    tabManager.selectContent(content)
  }

  override fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean {
    return runtime.isRunning()
  }
}
