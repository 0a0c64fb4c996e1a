/*
 * Builds a client at the highest API version docker-java supports and asks the daemon for its
 * version. If the daemon is older, it reconnects at the daemon's version and pings. Only then does
 * it store the client and mark the agent connected.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.core.RemoteApiVersion
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.util.execOnIO

/**
 * Connects with the highest API version docker-java supports, lowered to the daemon's own when that
 * is older; any failure is rethrown with a message for the user.
 */
internal class DockerAgentImplConnectClosure2(private val agent: DockerAgentImpl,
                                              private val config: DockerAgentConfig,
                                              private val authProviderCreator: DockerAuthProvider.Creator) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    try {
      var client = agent.buildClient(config, DockerAgentImpl.MAX_DOCKER_JAVA_SUPPORTED, authProviderCreator)
      try {
        val version = client.dockerClient.versionCmd().execOnIO()
        val serverVersion = version.apiVersion?.let { RemoteApiVersion.parseConfig(it) }
        // A daemon that reports a version below the maximum gets a new client pinned to that
        // version; an unparsable or unknown version keeps the first client.
        if (serverVersion != null && serverVersion != RemoteApiVersion.UNKNOWN_VERSION && !serverVersion.isGreaterOrEqual(DockerAgentImpl.MAX_DOCKER_JAVA_SUPPORTED)) {
          // The first client is closed before it is replaced, and the ping checks that the new one
          // answers.
          client.close()
          client = agent.buildClient(config, serverVersion, authProviderCreator)
          client.dockerClient.pingCmd().execOnIO()
        }
      }
      catch (e: Exception) {
        // Whichever client is current is closed on failure, and the agent's fields stay unset.
        client.close()
        throw e
      }
      agent.myClient = client
      agent.myAdvancedSettingsProvider = config.advancedSettingsProvider
      // Set last, after the client and settings are in place.
      agent.myIsConnected = true
    }
    catch (e: Exception) {
      agent.rethrowUserFriendlyIfPossible(e, config)
    }
  }
}
