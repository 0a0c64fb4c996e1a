/*
 * Keeps the `docker build` options as text and copies them to and from the configuration's
 * buildCliOptions. createValidator makes a new validator on each call, so a change made by
 * enableBuildKit counts from the next parse or validation onward.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.DockerBuildCliValidator
import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.openapi.project.Project

/**
 * The `docker build` options of a run configuration. With BuildKit on, its own options (`--ssh`, `--secret`, ...) parse too.
 */
class DockerBuildOptionsField(project: Project?) : DockerCliOptionsField(project) {
  /**
   * Starts false, so each new validator is made with BuildKit off until enableBuildKit(true) is
   * called.
   */
  private var isBuildKitEnabled = false

  fun enableBuildKit(enable: Boolean) {
    isBuildKitEnabled = enable
  }

  override fun createValidator(): NormalizedCommandLine.CliValidator =
    DockerBuildCliValidator().also { it.enableBuildKit(isBuildKitEnabled) }

  override fun applyValueTo(model: DockerDeploymentConfiguration) {
    model.buildCliOptions = text
  }

  override fun clearValue(model: DockerDeploymentConfiguration) {
    // Clearing stores an empty string, not null.
    model.buildCliOptions = ""
  }

  override fun resetEditorFrom(model: DockerDeploymentConfiguration) {
    text = model.buildCliOptions
  }
}
