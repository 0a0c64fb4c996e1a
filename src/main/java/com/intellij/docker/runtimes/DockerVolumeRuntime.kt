/*
 * Base for a runtime that wraps a Docker volume from the agent. Its id is the volume name, and its
 * status icon depends on whether the volume is in use. Subclasses implement deletion as an
 * asynchronous operation.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.command.InspectVolumeResponse
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.view.details.volume.DockerVolumeDetailsProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

abstract class DockerVolumeRuntime(context: DockerRuntimeContext, override val agentApplication: DockerAgentVolume, project: Project)
  : DockerPhysicalRuntime<DockerAgentVolume>(context, project) {

  companion object {
    /**
     * Both statuses have empty text and differ only by icon.
     */
    private val IS_IN_USE_STATUS = DockerStatus.create(AllIcons.Debugger.Db_db_object) { "" }
    private val DEFAULT_STATUS = DockerStatus.create(DockerIcons.Volume) { "" }
  }

  /**
   * Null when no container is attached; writes are limited to this module, and volatile makes them
   * visible to other threads.
   */
  @Volatile
  var attachedToContainer: DockerContainerRuntime? = null
    internal set

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerVolumeDetailsProvider(this)

  val volume: InspectVolumeResponse
    get() = agentApplication.volume

  override val id: String
    get() = volume.name

  /**
   * Re-evaluated on each status read, since the in-use check is not cached here.
   */
  final override fun doGetStatus(): DockerStatus {
    return if (DockerUtils.isInUse(this)) IS_IN_USE_STATUS else DEFAULT_STATUS
  }

  abstract fun deleteVolume(): CompletableFuture<Unit>
}
