/*
 * Factory that builds a compose service runtime from compose data and links it to the manager's
 * application runtime for the data's project.
 */
package com.intellij.docker

import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntimeImpl
import com.intellij.docker.ui.utils.asNlsSafe

internal class DockerRuntimesManagerGetRuntimesClosure2x4x1(private val manager: DockerRuntimesManager, private val data: DockerComposeData) : () -> ComposeServiceRuntime {
  /**
   * The parent is passed as a lambda, so the application runtime is found or created only when
   * requested; apply then calls updateStatus on that parent right after construction.
   */
  override fun invoke(): ComposeServiceRuntime =
    ComposeServiceRuntimeImpl(manager.context, data.service.asNlsSafe(), data.version, { manager.findOrCreateApplicationRuntime(data.project) },
                              manager.project).apply { parent.updateStatus() }
}
