/*
 * Callback that adds each key/value build argument it receives to the preview CLI builder passed
 * to its constructor.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.cli.model.DockerBuildCliBuilder

internal class DockerBuildSettingsFragmentsPrepareBuildCliBuilderClosure3(
  private val builder: DockerBuildCliBuilder.ForPreview
): (String?, String?) -> Unit {

  override fun invoke(key: String?, value: String?) {
    // A null key is ignored, while a null value is still passed to the builder.
    if (key != null) builder.addBuildArg(key, value)
  }

}
