/*
 * Feeds the Services view with registry roots: each configured registry is turned into a root by
 * its provider, and registries that yield no root are left out. Each root's own node descriptor
 * supplies its presentation.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.view.registry.node.DockerRegistryNodeBase
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.docker.DockerIcons
import com.intellij.openapi.project.Project

/**
 * The registries group of the Services view: one root node for each configured registry whose
 * provider can browse it.
 */
class DockerRegistryServiceViewContributor : ServiceViewContributor<DockerRegistryRoot> {
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = SimpleServiceViewDescriptor("Docker Registry", DockerIcons.Docker_toolwin)

  /**
   * The registry list is read anew on each call.
   */
  override fun getServices(project: Project): List<DockerRegistryRoot> =
    DockerRegistryManager.getInstance().registries.mapNotNull { DockerRegistryProvider.getRegistryRoot(it) }

  /**
   * Every root is cast to DockerRegistryNodeBase; a root of any other type would throw here.
   */
  override fun getServiceDescriptor(project: Project, service: DockerRegistryRoot): ServiceViewDescriptor =
    (service as DockerRegistryNodeBase).getNodeViewDescriptor(project)
}
