/*
 * Builds on each call a log message saying the given runtime's status changed to connected.
 */
package com.intellij.docker.runtimes

internal class DockerServerRuntimeConnectIfNeededClosure1x3x1(private val runtime: DockerServerRuntime) : () -> String {
  override fun invoke(): String {
    return "refresh on server runtime (${runtime.presentableName}) status changed to connected $runtime"
  }
}
