package com.intellij.javascript.nodejs.execution

// Matches the options passed on the command line; environment-only options do not match.
internal object NodeTargetRunSetNodeOptionsClosure : (NodeTargetRun.NodeOptionValue) -> Boolean {
  override fun invoke(value: NodeTargetRun.NodeOptionValue): Boolean = !value.passThroughEnvironmentVariableOnly
}
