/*
 * Gives a refresh action's delay: 0 if it runs immediately, else 200.
 */
package com.intellij.docker

internal object DockerRuntimesManagerClosure4x1 : (PresentationRefreshAction) -> Long {
  override fun invoke(action: PresentationRefreshAction): Long = if (action.runImmediately) 0 else 200
}
