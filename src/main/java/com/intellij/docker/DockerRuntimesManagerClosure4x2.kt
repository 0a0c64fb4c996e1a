/*
 * Collects presentation refresh actions by running each one's block as it is emitted.
 */
package com.intellij.docker

import kotlinx.coroutines.flow.FlowCollector

internal object DockerRuntimesManagerClosure4x2 : FlowCollector<PresentationRefreshAction> {
  override suspend fun emit(value: PresentationRefreshAction) {
    value.block.invoke()
  }
}
