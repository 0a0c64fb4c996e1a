/*
 * Suspending callback that runs the configurable's connection test within the coroutine that
 * invokes it.
 */
package com.intellij.docker.registry

import kotlinx.coroutines.CoroutineScope

internal class DockerRegistryConfigurableCreateOptionsPanelClosure1x1(private val configurable: DockerRegistryConfigurable) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    configurable.testConnection()
  }
}
