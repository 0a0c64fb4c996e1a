/*
 * Singleton supplier of a fixed message for the first deploy-finished refresh.
 */
package com.intellij.docker

object DockerRuntimesManagerDeployOurCallbackOnFinishedClosure1x1 : () -> String {
  override fun invoke() = "refresh on deploy finished 1"
}
