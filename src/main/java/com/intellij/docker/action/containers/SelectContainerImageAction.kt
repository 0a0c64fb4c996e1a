/*
 * Finds the image that the selected container was created from and selects that image in the view.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.ui.utils.select
import com.intellij.openapi.actionSystem.AnActionEvent

class SelectContainerImageAction : ContainerActionBase() {
  override fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    val imageId = runtime.imageId
    // Only image entries from the four maps are compared by id; when none matches, firstOrNull
    // yields null and select is skipped.
    val manager = runtime.context.runtimesManager
    (sequenceOf(manager.containers, manager.images, manager.networks, manager.volumes).flatMap { it.values })
      .filterIsInstance<DockerImageRuntime>()
      .firstOrNull { it.id == imageId }
      ?.let { imageRuntime -> imageRuntime.select() }
  }
}
