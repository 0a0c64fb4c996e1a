package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.ui.utils.getComposeProjectIcon
import com.intellij.docker.ui.utils.getComposeServiceIcon
import java.util.function.Supplier
import javax.swing.Icon

/**
 * The state of a compose project or service; a health text, where given, is shown instead of the
 * state's own text, and a description (an error, say) next to the name.
 */
sealed class DockerComposeStatus(val status: ComposeServiceStatus,
                                 override val description: Supplier<String>?,
                                 health: Supplier<String>?) : DockerStatus {
  override val text: Supplier<String> = health ?: DockerBundle.messagePointer("ComposeServiceStatus.${status.name.lowercase()}")

  class Project(status: ComposeServiceStatus, description: Supplier<String>? = null, health: Supplier<String>? = null)
    : DockerComposeStatus(status, description, health) {
    override val icon: Icon get() = status.getComposeProjectIcon()
  }

  class Service(status: ComposeServiceStatus, val multiService: Boolean, description: Supplier<String>? = null, health: Supplier<String>? = null)
    : DockerComposeStatus(status, description, health) {
    override val icon: Icon get() = status.getComposeServiceIcon(multiService)
  }
}
