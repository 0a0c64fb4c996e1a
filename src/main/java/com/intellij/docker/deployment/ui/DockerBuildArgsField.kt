/*
 * Edits build args as key-value pairs, converting them to and from DockerEnvVarImpl.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.i18n.DockerBundle

/**
 * The `--build-arg` values of a Dockerfile run configuration.
 */
class DockerBuildArgsField : DockerKeyValueFieldWithBrowseButton() {
  override val dialogTitle: String
    get() = DockerBundle.message("DockerBuildArgsField.dialog.title")

  override val emptyText: String
    get() = DockerBundle.message("DockerBuildArgsField.empty.text")

  var envVars: List<DockerEnvVarImpl>
    get() = pairs.map { DockerEnvVarImpl(it.key, it.value) }
    set(value) {
      // associate keeps the last value for a repeated name, so duplicate args collapse into one
      // entry.
      pairs = value.associate { it.name to it.value }
    }
}
