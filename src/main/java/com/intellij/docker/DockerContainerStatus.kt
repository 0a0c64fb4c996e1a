/*
 * Models a container's state as a closed set of classes: Running and three health states under Up,
 * plus Stopped and Paused. Each class fixes the message pointer for its text. The icon comes from
 * getContainerIcon given the status object itself, so it follows the concrete class.
 */
package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.getContainerIcon
import java.util.function.Supplier
import javax.swing.Icon

/**
 * A container's state; the icon is computed on each read from the state.
 */
sealed class DockerContainerStatus(override val text: Supplier<String>) : DockerStatus {
  override val icon: Icon get() = getContainerIcon(this)

  /**
   * Grouping under Up lets one check against Up cover all four running variants, whatever their
   * health.
   */
  sealed class Up(text: Supplier<String>) : DockerContainerStatus(text) {
    class Running : Up(DockerBundle.messagePointer("DockerContainerStatus.running"))
    class CheckHealthy : Up(DockerBundle.messagePointer("Container.health.status.starting"))
    class Healthy : Up(DockerBundle.messagePointer("Container.health.status.healthy"))
    class Unhealthy : Up(DockerBundle.messagePointer("Container.health.status.unhealthy"))
  }

  class Stopped : DockerContainerStatus(DockerBundle.messagePointer("DockerContainerStatus.stopped"))
  class Paused : DockerContainerStatus(DockerBundle.messagePointer("DockerContainerStatus.paused"))
}
