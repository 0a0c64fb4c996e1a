/*
 * Builds on each call a log message reporting a periodical check error, with the error's string
 * form appended after a colon.
 */
package com.intellij.docker.runtimes

internal class DockerServerRuntimeStartPeriodicalCheckJobClosure1x2x2x1(private val runtime: DockerServerRuntime,
                                                                        private val error: Throwable) : () -> String {
  override fun invoke(): String {
    return "refresh on (${runtime.presentableName}) periodical check error: $error"
  }
}
