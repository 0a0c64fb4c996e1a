/*
 * Formats a binding as hostPath:containerPath and adds :ro when it is read-only, e.g. /data and
 * /app give /data:/app:ro.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerVolumeBinding

internal object DockerContainerDashboardTabCreateScaffoldClosure1x1x3x2 : (DockerVolumeBinding) -> String {
  override fun invoke(it: DockerVolumeBinding): String {
    val isReadonly = if (it.isReadOnly) ":ro" else ""
    return "${it.hostPath}:${it.containerPath}$isReadonly"
  }
}
