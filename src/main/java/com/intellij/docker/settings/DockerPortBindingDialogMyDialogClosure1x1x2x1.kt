/*
 * Copies the binding's host IP into the text field as is.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.ui.components.JBTextField

internal object DockerPortBindingDialogMyDialogClosure1x1x2x1 : (JBTextField, DockerPortBindingImpl) -> Unit {
  override fun invoke(c: JBTextField, s: DockerPortBindingImpl) {
    c.text = s.hostIp
  }
}
