package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * A field of the run configuration editor holding docker command-line options, which it writes to or clears from the configuration.
 */
abstract class DockerCliOptionsField : JPanel(BorderLayout()) {
  abstract fun applyValueTo(model: DockerDeploymentConfiguration)

  abstract fun clearValue(model: DockerDeploymentConfiguration)
}
