/*
 * Builds on each call a log message saying the given runtime's status changed to error.
 */
package com.intellij.docker.runtimes

internal class DockerServerRuntimeConnectIfNeededClosure1x4x1(private val runtime: DockerServerRuntime) : () -> String {
  override fun invoke(): String {
    return "refresh on server runtime (${runtime.presentableName}) status changed to error $runtime"
  }
}
