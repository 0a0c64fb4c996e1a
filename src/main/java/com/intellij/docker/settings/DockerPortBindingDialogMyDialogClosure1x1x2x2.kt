package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize

internal object DockerPortBindingDialogMyDialogClosure1x1x2x2 : (JBTextField?, DockerPortBindingImpl) -> Unit {
  override fun invoke(c: JBTextField?, s: DockerPortBindingImpl) {
    s.hostIp = c?.text.nullize(true) ?: "0.0.0.0"
  }
}
