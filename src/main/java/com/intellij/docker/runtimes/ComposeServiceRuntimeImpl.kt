/*
 * Describes a compose service whose containers and compose files are looked up from the runtimes
 * manager on each access. It matches containers by service name and by the parent's compose
 * project name.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.agent.util.isComposeFilesLabelSupported
import com.intellij.openapi.project.Project
import java.io.File

class ComposeServiceRuntimeImpl(
  context: DockerRuntimeContext,
  serviceName: String,
  composeVersion: DockerComposeData.Version,
  private val composeProjectRuntime: () -> ComposeApplicationRuntime,
  project: Project
) : ComposeServiceRuntime(context, serviceName, composeVersion, project) {

  override val containers: List<DockerApplicationRuntime>
    get() {
      // A container counts only when both its service and its compose project match, so a service
      // with the same name in another project is left out.
      return context.runtimesManager.containers.values.filter {
        it.composeData?.service == serviceName && it.composeData?.project == parent.composeProjectName
      }
    }

  override val parent: ComposeApplicationRuntime get() = composeProjectRuntime.invoke()
  override val composeFiles: Set<File> get() {
    // When the compose version does not support the files label, no files are reported.
    if (!composeVersion.isComposeFilesLabelSupported()) return setOf()
    // Files from all matching containers are joined into one set, so a file shared by several
    // containers appears once.
    return containers.flatMap { runtime ->
      runtime.composeData?.files ?: setOf()
    }.toSet()
  }
}
