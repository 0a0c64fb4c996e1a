/*
 * Suspending callback whose whole body is the configurable's testConnection call, awaited in the
 * caller's coroutine.
 */
package com.intellij.docker.registry

import kotlinx.coroutines.CoroutineScope

internal class DockerRegistryConfigurableCreateOptionsPanelClosure2x1(private val configurable: DockerRegistryConfigurable) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    configurable.testConnection()
  }
}
