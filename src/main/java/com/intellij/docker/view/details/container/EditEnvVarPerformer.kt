/*
 * Plugs environment-variable editing into AbstractEditElementActionPerformer, using
 * EnvVarsConfigProvider along with the given list model and apply callback.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.settings.DockerEnvVarConfigurable
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class EditEnvVarPerformer(applyConfig: (DockerAgentContainerConfig) -> CompletableFuture<Unit>,
                                  listModel: DefaultListModel<DockerEnvVar>,
                                  element: DockerEnvVar) :
  AbstractEditElementActionPerformer<DockerEnvVar>(
    applyConfig, listModel, element, EnvVarsConfigProvider()) {
  override fun showDialogAndGet(element: DockerEnvVar): Boolean {
    // Returns what DockerEnvVarConfigurable.edit reports, and the element must be a
    // DockerEnvVarImpl or the cast throws.
    return DockerEnvVarConfigurable(element as DockerEnvVarImpl).edit()
  }

  override fun cloneElement(element: DockerEnvVar): DockerEnvVar {
    // Builds a new DockerEnvVarImpl from the element through its copying constructor.
    return DockerEnvVarImpl(element)
  }

}
