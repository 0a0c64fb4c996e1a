/*
 * Builds a refresh trace message that includes the action's docker event.
 */
package com.intellij.docker

internal class DockerRuntimesManagerClosure3x1x1(private val action: ModelRefreshAction) : () -> String {
  override fun invoke(): String = "refresh on docker event ${action.event}"
}
