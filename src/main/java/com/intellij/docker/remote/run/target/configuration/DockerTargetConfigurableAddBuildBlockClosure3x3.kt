/*
 * Adds a plain text field to a UI row. The field fills the row's width, and its text is bound to
 * the config's buildArgs.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText

/**
 * Create docker build arguments text field.
 */
internal class DockerTargetConfigurableAddBuildBlockClosure3x3(
  private val buildConfig: DockerTargetEnvironmentConfiguration.BuildImageConfig,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row
      .textField()
      .align(AlignX.FILL)
      .bindText(buildConfig::buildArgs)
      .applyIfEnabled()
  }
}
