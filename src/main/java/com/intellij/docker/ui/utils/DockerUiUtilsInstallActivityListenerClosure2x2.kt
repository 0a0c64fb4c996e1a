/*
 * Adapts a no-argument suspend callback to one taking Unit, ignoring it.
 */
package com.intellij.docker.ui.utils

class DockerUiUtilsInstallActivityListenerClosure2x2(private val onEvent: suspend () -> Unit) : suspend (Unit) -> Unit {
  override suspend fun invoke(unit: Unit) = onEvent()
}
