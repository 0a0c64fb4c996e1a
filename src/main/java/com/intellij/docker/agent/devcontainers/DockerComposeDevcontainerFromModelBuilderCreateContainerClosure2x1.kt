/*
 * Matches a container to a compose devcontainer: it is true only when the container has compose
 * data whose file list contains this override path, compared as a string, and whose service name
 * is the given one.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.getComposeData
import java.nio.file.Path

internal class DockerComposeDevcontainerFromModelBuilderCreateContainerClosure2x1(private val overrideFile: Path, private val service: String) : (DockerAgentContainer) -> Boolean {
  override fun invoke(container: DockerAgentContainer): Boolean {
    val composeData = container.getComposeData()
    return composeData != null && composeData.files.map { it.path }.contains(overrideFile.toString()) && composeData.service == service
  }
}
