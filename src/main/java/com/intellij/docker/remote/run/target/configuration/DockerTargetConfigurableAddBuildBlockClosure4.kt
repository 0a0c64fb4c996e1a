/*
 * Adds a checkbox to a UI row with a label from the resource bundle; its checked state is bound to
 * the config's rebuildEveryTime flag.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

internal class DockerTargetConfigurableAddBuildBlockClosure4(
  private val buildConfig: DockerTargetEnvironmentConfiguration.BuildImageConfig,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The label is looked up by its key on every call.
    val rebuildAutomatically = DockerBundle.message("DockerTargetConfigurable.rebuild.automatically.checkbox.text")

    row
      .checkBox(rebuildAutomatically)
      .bindSelected(buildConfig::rebuildEveryTime)
  }
}
