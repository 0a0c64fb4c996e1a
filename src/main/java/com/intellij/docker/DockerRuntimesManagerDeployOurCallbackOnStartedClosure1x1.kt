/*
 * Lazily builds the refresh reason text that names the deployment being started.
 */
package com.intellij.docker

internal class DockerRuntimesManagerDeployOurCallbackOnStartedClosure1x1(private val displayName: String) : () -> String {
  override fun invoke(): String = "refresh on start deploy $displayName"
}
