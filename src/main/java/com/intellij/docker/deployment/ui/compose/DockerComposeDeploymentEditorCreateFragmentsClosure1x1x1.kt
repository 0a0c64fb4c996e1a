/*
 * Loads the compose files field from the configuration by filling it with the absolute paths the
 * editor computes, then starts a service recomputation.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.utils.onPooledThread
import com.intellij.openapi.ui.LabeledComponent

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x1x1(private val editor: DockerComposeDeploymentEditor) : (DockerDeploymentConfiguration, LabeledComponent<ComposeFilesTextFieldEx>) -> Unit {

  override fun invoke(s: DockerDeploymentConfiguration, c: LabeledComponent<ComposeFilesTextFieldEx>) {
    val composeFile = c.component
    composeFile.setConfigurationFiles(editor.computeComposeFiles(s).map { it.absolutePath })
    // The service lookup runs on a pooled thread, after the file paths are already in the field.
    onPooledThread { editor.computeServices() }
  }
}
