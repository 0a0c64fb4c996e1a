/*
 * Models the Docker server connection states, each with lazily supplied display text and an icon
 * chosen by getServerIcon from the status itself.
 */
package com.intellij.docker

import com.intellij.docker.ui.utils.getServerIcon
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.runtime.ConnectionStatus
import java.util.function.Supplier
import javax.swing.Icon

sealed class DockerServerStatus(override val text: Supplier<String>) : DockerStatus {
  override val icon: Icon get() = getServerIcon(this)

  object NotConnected : DockerServerStatus(CloudBundle.messagePointer("cloud.status.double.click.to.connect"))
  object Connecting : DockerServerStatus(ConnectionStatus.CONNECTING::getPresentableText)
  object Connected : DockerServerStatus(ConnectionStatus.CONNECTED::getPresentableText)
  object Disconnected : DockerServerStatus(ConnectionStatus.DISCONNECTED::getPresentableText)
  /**
   * Carries the causing throwable; its text falls back to "unknown error" when the message is
   * null.
   */
  class Error(val reason: Throwable) : DockerServerStatus(Supplier { reason.message ?: "unknown error" })
}
