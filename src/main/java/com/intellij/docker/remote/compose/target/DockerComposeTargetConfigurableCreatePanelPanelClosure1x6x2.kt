/*
 * Getter half of a text-field binding: returns the JBTextField's current text unchanged.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.ui.components.JBTextField

internal object DockerComposeTargetConfigurableCreatePanelPanelClosure1x6x2 : (JBTextField) -> String? {

  override fun invoke(component: JBTextField): String? {
    return component.text
  }
}
