/*
 * Writes the compose files field back to the configuration. Each path string becomes a File, and
 * the whole list goes with the editor's project to setManySourceFiles.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.setManySourceFiles
import com.intellij.openapi.ui.LabeledComponent
import java.nio.file.Paths

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x1x2(private val editor: DockerComposeDeploymentEditor) : (DockerDeploymentConfiguration, LabeledComponent<ComposeFilesTextFieldEx>) -> Unit {

  override fun invoke(s: DockerDeploymentConfiguration, c: LabeledComponent<ComposeFilesTextFieldEx>) {
    val project = editor.project
    val files = c.component.configurationFiles.map { Paths.get(it).toFile() }
    setManySourceFiles(project, s, files)
  }
}
