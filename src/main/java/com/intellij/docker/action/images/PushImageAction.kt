/*
 * Pushes the selected image using the settings from a push dialog, then refreshes the chosen
 * registry's view after the push completes.
 */
package com.intellij.docker.action.images

import com.intellij.docker.registry.showPushImageDialog
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.openapi.actionSystem.AnActionEvent

class PushImageAction : ImageActionBase() {
  override fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime) {
    val project = e.project ?: return
    // A null model from the dialog ends the action without pushing.
    val model = showPushImageDialog(runtime.presentableName, project) ?: return
    runtime.push(project, model)
      .thenRun {
        val registry = model.registry
        // With no registry in the model, the push still runs but nothing is refreshed.
        if (registry != null) {
          DockerRegistryProvider.getProvider(registry).refresh(registry)
        }
      }
  }
}
