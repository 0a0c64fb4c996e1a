package com.intellij.javascript.nodejs.execution

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.localPort
import com.intellij.execution.target.value.DeferredLocalTargetValue

// Resolves the local port of the binding once the environment is ready, unless the progress was canceled or stopped.
internal class NodeTargetRunTargetPortBindingClosure(
  private val binding: TargetEnvironment.TargetPortBinding,
  private val result: DeferredLocalTargetValue<Int?>,
) : (Pair<TargetEnvironment, TargetProgressIndicator>) -> Unit {
  override fun invoke(pair: Pair<TargetEnvironment, TargetProgressIndicator>) {
    val environment = pair.first
    val targetProgressIndicator = pair.second
    // When progress is canceled or stopped the deferred value is never resolved here, so anyone
    // waiting on it must rely on cancellation rather than a null result.
    if (!targetProgressIndicator.isCanceled && !targetProgressIndicator.isStopped) {
      val resolvedBinding = environment.targetPortBindings[binding]
      val localPort = resolvedBinding?.localPort
      // Resolves with null when the binding is absent from the environment or has no local port;
      // callers must handle a missing port.
      result.resolve(localPort)
    }
  }
}
