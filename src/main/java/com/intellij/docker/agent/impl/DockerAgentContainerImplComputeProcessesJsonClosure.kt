/*
 * Lists the processes running in the container through the Docker top command and returns the
 * response's raw values as pretty-printed JSON text.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplComputeProcessesJsonClosure(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<String> {

  override suspend fun run(): String {
    val topReponse = execOnIO(container.client.topContainerCmd(container.containerId))
    return container.objectMapper.writerWithDefaultPrettyPrinter()
      .writeValueAsString(topReponse.rawValues)
  }

}
