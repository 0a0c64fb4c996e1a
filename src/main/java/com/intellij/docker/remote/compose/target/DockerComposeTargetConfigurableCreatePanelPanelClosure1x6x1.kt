/*
 * Adapts the configurable's validateProjectName to the validation callback shape, passing only the
 * text field's current text; the builder argument is ignored, so any message comes from
 * validateProjectName.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ValidationInfoBuilder

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x6x1(private val configurable: DockerComposeTargetConfigurable) : (ValidationInfoBuilder, JBTextField) -> ValidationInfo? {

  override fun invoke(builder: ValidationInfoBuilder, component: JBTextField): ValidationInfo? {
    return configurable.validateProjectName(component.text)
  }
}
