package com.intellij.javascript.nodejs.execution

// Keeps the node options of the requested kind; null keeps them all.
internal class NodeTargetRunGetNodeOptionsClosure(
  private val passThroughEnvironmentVariableOnly: Boolean?,
) : (NodeTargetRun.NodeOptionValue) -> Boolean {
  override fun invoke(value: NodeTargetRun.NodeOptionValue): Boolean {
    return passThroughEnvironmentVariableOnly == null || value.passThroughEnvironmentVariableOnly == passThroughEnvironmentVariableOnly
  }
}
