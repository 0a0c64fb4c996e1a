package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * Shows what minikube reported (its version and the Docker endpoint of `minikube docker-env`); the endpoint is what
 * gets applied, nothing is edited.
 */
internal class MinikubeConnectionEditor(private val version: String, private val env: DockerConnectionInfo) :
  DockerConnectionConfigurator.ContributedEditor() {

  override fun resetEditorFrom(s: DockerCloudConfiguration) {
  }

  override fun applyEditorTo(s: DockerCloudConfiguration) {
    s.apiUrl = env.host
    s.certificatesPath = env.certPath
  }

  override fun createEditor(): JComponent {
    return panel {
      row(DockerBundle.message("MinikubeConnectionEditor.version.label")) { label(version) }
      row(DockerBundle.message("MinikubeConnectionEditor.docker.host.label")) { label(env.host) }
    }
  }
}
