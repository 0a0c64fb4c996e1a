/*
 * Builds a Docker agent and connects it with this configuration before returning it.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgent

internal suspend fun DockerCloudConfiguration.createAgent(): DockerAgent {
  val agent = DockerAgent.createInstance()
  val connector = DockerAgentConnector(this, agent)
  connector.connect()
  return agent
}
