/*
 * Builds on each call a log message about refreshing the given runtime after a reconnect.
 */
package com.intellij.docker.runtimes

internal class DockerServerRuntimeStartPeriodicalCheckJobClosure1x2x1x1(private val runtime: DockerServerRuntime) : () -> String {
  override fun invoke(): String {
    return "refresh on server runtime (${runtime.presentableName}) reconnect"
  }
}
