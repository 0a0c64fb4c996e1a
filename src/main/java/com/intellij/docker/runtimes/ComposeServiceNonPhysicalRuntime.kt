/*
 * Describes a compose service that has no containers and is tied to one compose file. The parent
 * is obtained from the supplied function on each access, and a fixed compose version of
 * 999.999.999 is passed up.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus
import java.io.File

/**
 * Compose service runtime without containers, backed by a single compose file.
 */
@ApiStatus.Internal
class ComposeServiceNonPhysicalRuntime(
  context: DockerRuntimeContext,
  serviceName: String,
  private val file: File,
  private val composeProjectRuntime: () -> ComposeApplicationRuntime,
  project: Project
) : ComposeServiceRuntime(context, serviceName, DockerComposeData.Version(999, 999, 999), project) {

  override val containers: List<DockerApplicationRuntime> = listOf()

  /**
   * The function is called on every access, so this returns whatever parent the function currently
   * supplies.
   */
  override val parent: ComposeApplicationRuntime get() = composeProjectRuntime.invoke()

  override val presentableName: String get() = serviceName
  override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider.NO_DETAILS

  /**
   * A new one-element set holding the backing file is built on each access.
   */
  override val composeFiles: Set<File> get() = setOf(file)
}
