package com.intellij.javascript.nodejs.execution

import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import org.jetbrains.concurrency.AsyncPromise

// Settles the promise with the resolved local port binding once the environment is ready, unless the progress was canceled or stopped.
internal class NodeTargetRunLocalPortBindingClosure(
  private val binding: TargetEnvironment.LocalPortBinding,
  private val result: AsyncPromise<ResolvedPortBinding>,
) : (Pair<TargetEnvironment, TargetProgressIndicator>) -> Unit {
  override fun invoke(pair: Pair<TargetEnvironment, TargetProgressIndicator>) {
    val environment = pair.first
    val targetProgressIndicator = pair.second
    if (!targetProgressIndicator.isCanceled && !targetProgressIndicator.isStopped) {
      result.setResult(environment.localPortBindings[binding])
    }
  }
}
