/*
 * Add action for environment variables: DockerEnvVarConfigurable fills in a fresh
 * DockerEnvVarImpl, the base class appends it, and EnvVarsConfigProvider turns the list into the
 * container config.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.settings.DockerEnvVarConfigurable
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class AddEnvVarPerformer(
  applyConfig: (DockerAgentContainerConfig) -> CompletableFuture<Unit>,
  listModel: DefaultListModel<DockerEnvVar>
) : AbstractAddElementActionPerformer<DockerEnvVar>(applyConfig, listModel, EnvVarsConfigProvider()) {
  override fun showDialogAndGetResult(): DockerEnvVar? {
    val item = DockerEnvVarImpl()
    // Returns null when edit() returns false, so the base class adds nothing.
    return if (DockerEnvVarConfigurable(item).edit()) item else null
  }
}
