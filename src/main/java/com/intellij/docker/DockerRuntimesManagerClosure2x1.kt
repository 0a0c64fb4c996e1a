/*
 * Supplies a fixed trace message for refreshes triggered by compose-file synchronization.
 */
package com.intellij.docker

internal object DockerRuntimesManagerClosure2x1 : () -> String {
  override fun invoke(): String = "refresh on event from ComposeFilesSynchronizedWithServiceView.TOPIC"
}
