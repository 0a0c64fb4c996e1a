/*
 * Reads a binding's read-only flag as the value shown by the option.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl

internal object ReadOnlyGetter : (DockerVolumeBindingImpl) -> Boolean {
  override fun invoke(it: DockerVolumeBindingImpl): Boolean = it.isReadOnly
}
