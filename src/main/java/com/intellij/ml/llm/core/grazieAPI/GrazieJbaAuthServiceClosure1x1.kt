/*
 * Flow collector that forwards each emitted AILicense to service.updateGrazieLoginWithNewLicense,
 * suspending until that call returns.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ml.llm.core.license.AILicense
import kotlinx.coroutines.flow.FlowCollector

internal class GrazieJbaAuthServiceClosure1x1(private val service: GrazieJbaAuthService) : FlowCollector<AILicense> {
  override suspend fun emit(value: AILicense) {
    service.updateGrazieLoginWithNewLicense(value)
  }
}
