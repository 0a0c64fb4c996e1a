/*
 * Removes the Docker volume with the given name; the task has no result beyond the nullable Void
 * that execOnIO returns.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentImplRemoveVolumeClosure(private val agent: DockerAgentImpl, private val volumeName: String) : ApiTask.Computation<Void?> {
  override suspend fun run(): Void? {
    val removeVolumeCmd = agent.dockerClient.removeVolumeCmd(volumeName)
    return removeVolumeCmd.execOnIO()
  }
}
