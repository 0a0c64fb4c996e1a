/*
 * Singleton supplier of the fixed refresh reason text used when a failed runtime is removed.
 */
package com.intellij.docker

internal object DockerRuntimesManagerRemoveFailedRuntimeClosure : () -> String {
  override fun invoke(): String = "refresh on failed runtime removed"
}
