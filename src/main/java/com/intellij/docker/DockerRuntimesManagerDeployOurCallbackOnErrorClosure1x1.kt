/*
 * Supplies a message naming the deployed item, built only when invoked.
 */
package com.intellij.docker

class DockerRuntimesManagerDeployOurCallbackOnErrorClosure1x1(private val displayName: String) : () -> String {
  override fun invoke() = "refresh on error while deploy $displayName"
}
