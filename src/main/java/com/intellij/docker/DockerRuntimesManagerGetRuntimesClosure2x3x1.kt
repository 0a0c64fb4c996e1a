/*
 * Predicate over service-runtime entries, true when an entry no longer matches a live service.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.isContainsContainers

internal class DockerRuntimesManagerGetRuntimesClosure2x3x1(private val allExistingComposeServices: Set<String>) : (Map.Entry<String, ComposeServiceRuntime>) -> Boolean {
  override fun invoke(entry: Map.Entry<String, ComposeServiceRuntime>): Boolean {
    val (serviceName, service) = entry
    // True if the service name is missing from the existing set, or if the runtime holds no
    // containers even though its name still exists.
    return !allExistingComposeServices.contains(serviceName) || !service.isContainsContainers()
  }
}
