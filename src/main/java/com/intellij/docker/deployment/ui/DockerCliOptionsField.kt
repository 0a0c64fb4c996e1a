package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EditorTextField
import com.intellij.util.execution.ParametersListUtil
import org.apache.commons.cli.ParseException

/**
 * A field of the run configuration editor holding docker command-line options, which it writes to or clears from the configuration.
 * The options are typed as one command line; [parsedOptions] is their canonical form, or null while they don't parse.
 */
abstract class DockerCliOptionsField(project: Project?) : EditorTextField(null, project, null, false, true) {
  abstract fun applyValueTo(model: DockerDeploymentConfiguration)

  abstract fun clearValue(model: DockerDeploymentConfiguration)

  /** Shows the options the configuration holds. */
  abstract fun resetEditorFrom(model: DockerDeploymentConfiguration)

  protected abstract fun createValidator(): NormalizedCommandLine.CliValidator

  val parsedOptions: NormalizedCommandLine?
    get() = try {
      createValidator().tryValidateCliOptions(ParametersListUtil.parseToArray(text))
    }
    catch (e: ParseException) {
      null
    }

  /** Null while the options parse; otherwise what the parser found wrong. */
  fun createValidationInfo(): ValidationInfo? = try {
    createValidator().tryValidateCliOptions(ParametersListUtil.parseToArray(text))
    null
  }
  catch (e: ParseException) {
    ValidationInfo(DockerBundle.message("DockerCliOptionsField.error.invalid.options", e.message ?: ""), this)
  }
}
