/*
 * Supplies a factory function that builds a network runtime from the stored agent network plus the
 * manager's context and project.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.runtimes.DockerNetworkRuntimeImpl

internal class DockerRuntimesManagerUpdateOrCreateNetworkRuntimeClosure(private val manager: DockerRuntimesManager,
                                                                        private val network: DockerAgentNetwork) : (String) -> DockerNetworkRuntimeImpl {
  /**
   * The name argument is not used, so every call constructs a new network runtime instance.
   */
  override fun invoke(name: String): DockerNetworkRuntimeImpl = DockerNetworkRuntimeImpl(manager.context,
                                                                                         network,
                                                                                         manager.project)
}
