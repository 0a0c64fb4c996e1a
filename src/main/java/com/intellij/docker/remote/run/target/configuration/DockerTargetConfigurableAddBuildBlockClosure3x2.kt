/*
 * Adds a build-options field to a UI row. The field fills the row's width, its text is bound to
 * the config's buildCliOptions, and its validation is re-requested whenever its document changes.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.deployment.ui.DockerBuildOptionsField
import com.intellij.openapi.ui.validation.DialogValidation
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

/**
 * Create docker build options text field with validation.
 */
internal class DockerTargetConfigurableAddBuildBlockClosure3x2(
  private val configurable: DockerTargetConfigurable,
  private val buildConfig: DockerTargetEnvironmentConfiguration.BuildImageConfig,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // A new field is created on each invocation and is tied to the configurable's project.
    val buildOptions = DockerBuildOptionsField(configurable.project)

    // The companion scope lets the builder helpers below resolve without imports.
    with(DockerTargetConfigurable) {
      row
        .cell(buildOptions)
        .align(AlignX.FILL)
        .withAppliedTextBinding(buildConfig::buildCliOptions)
        .validationRequestor(WHEN_DOCUMENT_CHANGED)
        .validation(
          DialogValidation { buildOptions.createValidationInfo() }
            .andValidateIfEnabled(buildOptions)
            .andStartOnFocusLost(buildOptions)
        )
        .applyIfEnabled()
    }
  }
}
