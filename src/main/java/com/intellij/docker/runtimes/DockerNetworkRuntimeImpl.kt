/*
 * Runtime for one Docker network that guards deletion of the built-in networks and passes
 * container connect and disconnect calls straight to the agent network. Whether a network is
 * built-in is decided once, from its name, when the runtime is created. Every instance reports the
 * same fixed status.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.ContainerNetwork
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.view.details.network.DockerNetworkRuntimeDetailsProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import java.util.concurrent.CompletableFuture

class DockerNetworkRuntimeImpl(context: DockerRuntimeContext, agentApplication: DockerAgentNetwork, project: Project) : DockerNetworkRuntime(context, agentApplication, project) {
  override val detailsProvider: DockerRuntimeDetailsProvider = DockerNetworkRuntimeDetailsProvider(this)
  /**
   * Exact, case-sensitive match on the name at construction, so a network named "bridge" counts as
   * predefined and "Bridge" does not.
   */
  private val isPredefined = arrayListOf(HOST, BRIDGE, NONE).contains(agentApplication.network.name)
  override fun doGetStatus(): DockerStatus = STATUS
  override fun deleteNetwork(): CompletableFuture<Unit> {
    // Returns an already failed future instead of throwing, so callers see the refusal through the
    // future and no DELETING transition is started.
    if (isPredefined()) return CompletableFuture.failedFuture(IllegalStateException("Pre-defined network cannot be removed"))
    return runStatusTransition(DockerTransitionStatus.DELETING, agentApplication.deleteNetwork())
  }

  override fun connectContainer(containerId: String, config: ContainerNetwork?): CompletableFuture<Unit> {
    return agentApplication.connectContainer(containerId, config)
  }

  override fun disconnectContainer(containerId: String): CompletableFuture<Unit> {
    return agentApplication.disconnectContainer(containerId)
  }

  override fun isPredefined() = isPredefined

  companion object {
    /**
     * Shared by every network runtime: a network icon with an empty text supplier, so doGetStatus
     * never depends on the network's state.
     */
    private val STATUS = DockerStatus.create(DockerIcons.Network) { "" }
    @NlsSafe private const val HOST = "host"
    @NlsSafe private const val BRIDGE = "bridge"
    @NlsSafe private const val NONE = "none"
  }
}
