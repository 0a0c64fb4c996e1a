package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.SettingsEditorFragment

/**
 * Picks the run group's children that cannot be removed: the base reset always shows them, so they
 * take the group's selection instead.
 */
internal object DockerFileDeploymentEditorResetEditorFromClosure : (SettingsEditorFragment<DockerDeploymentConfiguration, *>) -> Boolean {
  override fun invoke(fragment: SettingsEditorFragment<DockerDeploymentConfiguration, *>): Boolean = !fragment.isRemovable
}
