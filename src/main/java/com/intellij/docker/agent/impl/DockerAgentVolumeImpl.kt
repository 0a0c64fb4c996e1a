/*
 * Wraps one Docker volume, addressed by name rather than id. Inspection re-reads it through
 * inspectVolumeCmd as a suspend call, and deletion runs removeVolumeCmd inside promiseApiTask,
 * which returns a CompletableFuture.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.InspectVolumeResponse
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.util.execOnIO
import java.util.concurrent.CompletableFuture

internal class DockerAgentVolumeImpl (agentContext: DockerAgentContext, override val volume: InspectVolumeResponse) :
  DockerAgentApplicationBase(agentContext), DockerAgentVolume {

  override fun getUniqueName(): String = "volume:${volume.name}"

  override suspend fun callDockerJavaInspection(): Any = client.inspectVolumeCmd(volume.name).execOnIO()

  /**
   * volume.name may be null here, and the presentable name then becomes an empty string.
   */
  override fun getPresentableName(): String = volume.name ?: ""

  override fun deleteVolume(): CompletableFuture<Unit> = promiseApiTask(context, object : ApiTask.Computation<Unit> {
    override suspend fun run() {
      client.removeVolumeCmd(volume.name).execOnIO()
    }
  })

}
