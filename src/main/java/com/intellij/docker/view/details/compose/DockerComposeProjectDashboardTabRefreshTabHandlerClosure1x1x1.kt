/*
 * Function object that, when called with a log pipe, subscribes to it a new handler built from the
 * console holder and container it was constructed with.
 */
package com.intellij.docker.view.details.compose

import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.DockerConsoleHolder

internal class DockerComposeProjectDashboardTabRefreshTabHandlerClosure1x1x1(private val consoleHolder: DockerConsoleHolder.Default, private val container: DockerApplicationRuntime) : (DockerLogPipe) -> Unit {

  override fun invoke(pipe: DockerLogPipe) {
    pipe.subscribe(DockerComposeProjectDashboardTabRefreshTabHandlerClosure1x1x1x1(consoleHolder, container))
  }

}
