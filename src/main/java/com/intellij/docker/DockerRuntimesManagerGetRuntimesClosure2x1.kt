/*
 * Map-entry predicate, true for compose application runtimes whose project-name key is not among
 * the existing compose project names.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeApplicationRuntime

internal class DockerRuntimesManagerGetRuntimesClosure2x1(private val allExistingComposeProjects: Set<String>) : (Map.Entry<String, ComposeApplicationRuntime>) -> Boolean {
  override fun invoke(it: Map.Entry<String, ComposeApplicationRuntime>): Boolean = !allExistingComposeProjects.contains(it.key)
}
