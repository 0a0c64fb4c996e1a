/*
 * Deletes a volume by handing the agent's delete call, with the DELETING status, to the inherited
 * runStatusTransition.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

class DockerVolumeRuntimeImpl(
  context: DockerRuntimeContext,
  agentApplication: DockerAgentVolume,
  project: Project,
) : DockerVolumeRuntime(context, agentApplication, project) {

  override fun deleteVolume(): CompletableFuture<Unit> {
    // The agent's deleteVolume is an argument here, so it is called before runStatusTransition
    // begins.
    return runStatusTransition(DockerTransitionStatus.DELETING, agentApplication.deleteVolume())
  }
}
