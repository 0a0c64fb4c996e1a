/*
 * Writes the option's boolean into the binding's isReadOnly flag, replacing its value.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl

internal object ReadOnlySetter : (DockerVolumeBindingImpl, Boolean) -> Unit {
  override fun invoke(s: DockerVolumeBindingImpl, r: Boolean) {
    s.isReadOnly = r
  }
}
