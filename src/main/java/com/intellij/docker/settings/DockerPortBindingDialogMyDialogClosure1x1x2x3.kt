/*
 * Reports whether a binding has a host IP, treating null, empty and whitespace-only values as
 * absent.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl

internal object DockerPortBindingDialogMyDialogClosure1x1x2x3 : (DockerPortBindingImpl) -> Boolean {
  override fun invoke(impl: DockerPortBindingImpl): Boolean = !impl.hostIp.isNullOrBlank()
}
