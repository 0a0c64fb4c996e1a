/*
 * Function object that, run in a coroutine, selects the console tab of the stored deploying
 * compose runtime.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import kotlinx.coroutines.CoroutineScope

internal class DockerComposeDeployerDeployAsyncClosure1x1(
  private val deployingRuntime: DockerComposeDeployingRuntime
) : suspend (CoroutineScope) -> Unit {
  /**
   * Ignores the scope argument; only the runtime captured at construction matters.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    ComposeApplicationRuntime.selectConsoleTab(deployingRuntime)
  }
}
