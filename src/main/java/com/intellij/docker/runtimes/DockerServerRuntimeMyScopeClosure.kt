/*
 * Each call creates a new child coroutine scope of the main Docker scope, so every caller gets its
 * own scope.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerMainCoroutineScopeHolder
import kotlinx.coroutines.CoroutineScope

internal object DockerServerRuntimeMyScopeClosure : () -> CoroutineScope {
  /**
   * A supervisor scope keeps one failing child coroutine from cancelling its siblings.
   */
  override fun invoke(): CoroutineScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(supervisor = true)
}
