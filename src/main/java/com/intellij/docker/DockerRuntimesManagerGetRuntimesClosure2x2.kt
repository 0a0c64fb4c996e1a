/*
 * The same test as for application runtimes, applied to per-project maps of service runtimes: true
 * when the project key is not in the existing set.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeServiceRuntime

internal class DockerRuntimesManagerGetRuntimesClosure2x2(private val allExistingComposeProjects: Set<String>) : (Map.Entry<String, DisposeOnRemoveMap<String, ComposeServiceRuntime>>) -> Boolean {
  override fun invoke(it: Map.Entry<String, DisposeOnRemoveMap<String, ComposeServiceRuntime>>): Boolean = !allExistingComposeProjects.contains(it.key)
}
