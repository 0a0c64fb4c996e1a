package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.ui.components.JBTextField

// Fills the container path field from the binding
internal object ContainerPathInit : (JBTextField, DockerVolumeBindingImpl) -> Unit {
  override fun invoke(c: JBTextField, s: DockerVolumeBindingImpl) {
    // Copies the binding's container path into the field; a null path leaves it empty.
    c.text = s.containerPath
  }
}
