/*
 * Adapts a no-argument factory to a one-string function, ignoring the string it is given.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeServiceRuntime

class DockerRuntimesManagerCreateComposeRuntimeIfAbsentClosure2(private val create: () -> ComposeServiceRuntime) : (String) -> ComposeServiceRuntime {
  override fun invoke(it: String) = create()
}
