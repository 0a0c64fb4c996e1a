package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl

// Keeps mount points other than the one of the edited binding
internal class DockerVolumeBindingDialogMyMountPointsClosure2(private val volumeBinding: DockerVolumeBindingImpl) : (String?) -> Boolean {
  /**
   * Filters out the edited binding's own path, so keeping it unchanged does not count as a
   * duplicate.
   */
  override fun invoke(it: String?): Boolean = it != volumeBinding.containerPath
}
