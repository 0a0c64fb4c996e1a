/*
 * Setter half of the same binding: writes the given value into the JBTextField's text.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.ui.components.JBTextField

internal object DockerComposeTargetConfigurableCreatePanelPanelClosure1x6x3 : (JBTextField, String?) -> Unit {

  override fun invoke(component: JBTextField, value: String?) {
    component.text = value
  }
}
