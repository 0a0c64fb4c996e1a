/*
 * Writes the text field's current text into the binding's containerPath, replacing its previous
 * value on every call.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.ui.components.JBTextField

internal object DockerVolumeBindingDialogMyDialogClosure1x2x1 : (JBTextField, DockerVolumeBindingImpl) -> Unit {
  override fun invoke(c: JBTextField, s: DockerVolumeBindingImpl) {
    s.containerPath = c.text
  }
}
