/*
 * Maps a volume binding to its container path, which may be null.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBinding

internal object DockerVolumeBindingDialogMyMountPointsClosure : (DockerVolumeBinding) -> String? {
  override fun invoke(it: DockerVolumeBinding): String? = it.containerPath
}
