/*
 * Adds key/value pairs to the captured run command builder as environment variables.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.cli.model.DockerRunCliBuilder

internal class DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure7(private val runBuilder: DockerRunCliBuilder) : (String?, String?) -> Unit {
  override fun invoke(key: String?, value: String?) {
    // Pairs with a null key are skipped, while a null value is still passed on.
    key?.let { runBuilder.addEnvVar(it, value) }
  }
}
