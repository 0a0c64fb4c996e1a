/*
 * Describes how Docker registry entries appear in the services view, placing them in the Docker
 * tool window with its icon and stripe title.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import javax.swing.Icon

/**
 * The name and icon default to empty and null, so callers may pass neither.
 */
internal open class DockerRegistryServiceViewDescriptor(name: String = "", icon: Icon? = null)
  : SimpleServiceViewDescriptor(name, icon, "Docker Registries"), ServiceViewToolWindowDescriptor {
  override fun getToolWindowId(): String = "Docker"

  override fun getToolWindowIcon(): Icon = DockerIcons.Docker_toolwin

  override fun getStripeTitle(): String = DockerBundle.message("DockerServiceViewContributor.contributor.descriptor.name")
}
