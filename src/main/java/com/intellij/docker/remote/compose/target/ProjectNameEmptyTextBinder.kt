/*
 * Makes the project name field's empty-text placeholder track the configurable's
 * effectiveProjectNameProperty, so an empty field shows that property's current value.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.openapi.observable.util.bindEmptyText
import com.intellij.ui.components.JBTextField

internal class ProjectNameEmptyTextBinder(private val configurable: DockerComposeTargetConfigurable) :
  (JBTextField) -> Unit {
  override fun invoke(textField: JBTextField) {
    textField.bindEmptyText(configurable.effectiveProjectNameProperty)
  }
}
