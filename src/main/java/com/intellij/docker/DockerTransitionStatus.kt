package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.AnimatedIcon
import java.util.function.Supplier
import javax.swing.Icon

/**
 * Shown while a start, stop or delete is under way; the runtime's own status comes back when it ends.
 */
enum class DockerTransitionStatus(override val text: Supplier<String>) : DockerStatus {
  STARTING(DockerBundle.messagePointer("DockerTransitionStatus.starting")),
  STOPPING(DockerBundle.messagePointer("DockerTransitionStatus.stopping")),
  DELETING(DockerBundle.messagePointer("DockerTransitionStatus.deleting"));

  override val icon: Icon get() = AnimatedIcon.Default.INSTANCE
}
