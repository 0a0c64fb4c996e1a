/*
 * Adds a Docker registry through a settings dialog. The dialog edits a fresh configuration, and
 * only after the user confirms is it handed to the registry manager, unless an equal entry is
 * already registered. update chooses the label according to where the action is shown.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfigurable
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

class AddDockerRegistryAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // In the Go to Action popup the text must describe itself, so it uses a different message than
    // menus and toolbars.
    if (e.place == ActionPlaces.GOTO_ACTION) {
      e.presentation.text = DockerBundle.message("action.Docker.AddDockerRegistry.text")
    }
    else {
      e.presentation.text = DockerBundle.message("AddDockerRegistryAction.title")
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // The dialog edits this object directly, so on confirmation it already holds the user's
    // values.
    val registry = DockerRegistryConfiguration().withName(DockerBundle.message("action.Docker.AddDockerRegistry.text"))
    val configurable = DockerRegistryConfigurable(registry, null, true)
    // The callback replaces the initial name with a generated unique one and refreshes the
    // configurable's name field; editConfigurable returns whether the user confirmed.
    val ok = ShowSettingsUtil.getInstance().editConfigurable(e.project, configurable) {
      configurable.displayName = DockerRegistryManager.generateUniqueRegistryName()
      configurable.updateName()
    }
    if (ok) {
      val registryManager = DockerRegistryManager.getInstance()
      // The lookup depends on the configuration's equals and hashCode, so it blocks adding an
      // identical registry twice.
      val registries = HashSet(registryManager.registries)
      if (!registries.contains(registry)) {
        registryManager.addRegistry(registry)
      }
    }
  }
}
