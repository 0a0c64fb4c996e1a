/*
 * Edits environment variables through the key/value pairs of the base field. It turns that map
 * into DockerEnvVarImpl objects on read and builds the map from DockerEnvVar names and values on
 * write.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.i18n.DockerBundle

/**
 * The `-e` values of a run configuration, edited in a table.
 */
class DockerEnvVarsField : DockerKeyValueFieldWithBrowseButton() {
  override val dialogTitle: String
    get() = DockerBundle.message("DockerEnvVarsField.dialog.title")

  override val emptyText: String
    get() = DockerBundle.message("DockerEnvVarsField.empty.text")

  val envVars: List<DockerEnvVarImpl>
    get() = pairs.map { DockerEnvVarImpl(it.key, it.value) }

  fun setEnvVars(envVars: List<DockerEnvVar>) {
    // associate keeps the last value when two variables share a name, and it keeps keys in the
    // order they first appear.
    pairs = envVars.associate { it.name to it.value }
  }
}
