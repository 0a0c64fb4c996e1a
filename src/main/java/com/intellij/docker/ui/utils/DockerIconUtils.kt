/*
 * Maps Docker container, server and Compose status values to the icons shown for them. Container
 * icons depend on whether the new UI is active. In the new UI, running states get a live badge,
 * unhealthy ones a warning badge, and health checks a blinking animation. The classic UI collapses
 * every running state into one icon. Server icons layer a status mark over the Docker logo.
 * Compose project and service icons share one scheme, in which errors reuse the grey icon with an
 * invalid-configuration layer.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.BadgeIconSupplier
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.LayeredIcon.layeredIcon
import icons.RemoteServersIcons
import javax.swing.Icon

/**
 * Built on first use and then reused, so every CheckHealthy container gets this same icon
 * instance.
 */
private val checkHealthyAnimatedIcon: AnimatedIcon by lazy {
  // Three frames with the live badge followed by one frame without it, so the badge blinks
  val liveIndicatorIcon = BadgeIconSupplier(DockerIcons.SingleRunningContainer).liveIndicatorIcon
  // Each of the four frames is shown for 270 ms, so one blink cycle lasts 1080 ms.
  AnimatedIcon(
    270,
    *List(3) { liveIndicatorIcon }.toTypedArray(), DockerIcons.SingleRunningContainer)
}

fun getContainerIcon(status: DockerContainerStatus): Icon {
  return if (ExperimentalUI.isNewUI()) {
    when (status) {
      is DockerContainerStatus.Up.Running, is DockerContainerStatus.Up.Healthy -> BadgeIconSupplier(DockerIcons.SingleRunningContainer).liveIndicatorIcon
      is DockerContainerStatus.Up.Unhealthy -> BadgeIconSupplier(DockerIcons.SingleRunningContainer).warningIcon
      is DockerContainerStatus.Up.CheckHealthy -> checkHealthyAnimatedIcon
      is DockerContainerStatus.Stopped -> DockerIcons.SingleStoppedContainer
      is DockerContainerStatus.Paused -> AllIcons.RunConfigurations.TestPaused
    }
  }
  else {
    // In the classic UI, every Up status, including Unhealthy and CheckHealthy, uses the plain
    // running icon.
    when (status) {
      is DockerContainerStatus.Stopped -> DockerIcons.SingleStoppedContainer
      is DockerContainerStatus.Paused -> AllIcons.RunConfigurations.TestPaused
      else -> DockerIcons.SingleRunningContainer
    }
  }
}

fun getServerIcon(status: DockerServerStatus): Icon {
  return when (status) {
    DockerServerStatus.Disconnected -> layeredIcon {
      arrayOf(DockerIcons.Docker, RemoteServersIcons.SuspendScaled)
    }
    // Uses the platform's shared spinner while the connection is being set up.
    DockerServerStatus.Connecting -> AnimatedIcon.Default.INSTANCE
    DockerServerStatus.Connected -> if (ExperimentalUI.isNewUI())
      BadgeIconSupplier(DockerIcons.Docker).liveIndicatorIcon
    else
      layeredIcon {
      arrayOf(DockerIcons.Docker, RemoteServersIcons.ResumeScaled)
    }
    is DockerServerStatus.Error -> layeredIcon {
      arrayOf(DockerIcons.Docker, AllIcons.RunConfigurations.InvalidConfigurationLayer)
    }
    else -> DockerIcons.Docker
  }
}

fun ComposeServiceStatus.getComposeProjectIcon(): Icon {
  return when (this) {
    ComposeServiceStatus.UP, ComposeServiceStatus.HEALTHY -> BadgeIconSupplier(DockerIcons.ContainersList_2).liveIndicatorIcon
    ComposeServiceStatus.STOPPED -> DockerIcons.ContainersList_2_grey
    ComposeServiceStatus.UNHEALTHY -> BadgeIconSupplier(DockerIcons.ContainersList_2).warningIcon
    ComposeServiceStatus.ERROR -> layeredIcon(DockerIcons.ContainersList_2_grey, AllIcons.RunConfigurations.InvalidConfigurationLayer)
    // A project without containers is drawn as the grey icon at half opacity.
    ComposeServiceStatus.WITHOUT_CONTAINERS -> IconLoader.getTransparentIcon(DockerIcons.ContainersList_2_grey, 0.5f)
  }
}

fun ComposeServiceStatus.getComposeServiceIcon(scaledService: Boolean): Icon {
  // Scaled services use their own icon pair. The stopped variant also serves as the base for the
  // error and empty states.
  val icon = if (scaledService) DockerIcons.DockerComposeScaledService else DockerIcons.DockerComposeService
  val iconStopped = if (scaledService) DockerIcons.DockerComposeScaledServiceStopped else DockerIcons.DockerComposeServiceStopped
  return when (this) {
    ComposeServiceStatus.UP, ComposeServiceStatus.HEALTHY -> BadgeIconSupplier(icon).liveIndicatorIcon
    ComposeServiceStatus.STOPPED -> iconStopped
    ComposeServiceStatus.UNHEALTHY -> BadgeIconSupplier(icon).warningIcon
    ComposeServiceStatus.ERROR -> layeredIcon(iconStopped, AllIcons.RunConfigurations.InvalidConfigurationLayer)
    ComposeServiceStatus.WITHOUT_CONTAINERS -> IconLoader.getTransparentIcon(iconStopped, 0.5f)
  }
}
