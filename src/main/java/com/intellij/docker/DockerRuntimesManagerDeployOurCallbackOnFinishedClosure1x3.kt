/*
 * Singleton supplier of a fixed message for the second deploy-finished refresh.
 */
package com.intellij.docker

object DockerRuntimesManagerDeployOurCallbackOnFinishedClosure1x3 : () -> String {
  override fun invoke() = "refresh on deploy finished 2"
}
