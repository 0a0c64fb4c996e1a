/*
 * Provides helpers for docker CLI calls: resolving the executable path, and running inspect for a
 * physical runtime through the agent's CLI facade. The object type passed to inspect follows the
 * runtime's class.
 */
@file:JvmName("DockerCliExecutorKt")

package com.intellij.docker.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerSettings
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.utils.wslExePath
import java.util.concurrent.CompletableFuture

internal fun DockerCloudConfiguration?.computeDockerPath(exe: String?): String {
  // The WSL path is used as a prefix, and docker is appended with no separator added. Without a
  // configuration or WSL path, exe is used, then the path from settings.
  return this?.let { it.wslExePath?.let { path -> "${path}docker" } } ?: exe ?: DockerSettings.getInstance().dockerPath
}

@JvmOverloads
internal fun DockerPhysicalRuntime<*>.inspect(format: String? = null): CompletableFuture<String> {
  // An unknown runtime subclass throws here instead of returning a failed future.
  val (type, id) = when (this) {
    is DockerImageRuntime -> "image" to this.id
    is DockerVolumeRuntime -> "volume" to this.id
    is DockerNetworkRuntime -> "network" to this.id
    is DockerContainerRuntime -> "container" to this.id
    else -> throw RuntimeException("Unknown runtime type ${this::class.simpleName}")
  }
  return context.agent.cliFacade.docker().inspect(type, id, format = format)
}
