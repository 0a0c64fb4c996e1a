package com.intellij.javascript.nodejs.execution

// Joins the resolved NODE_OPTIONS value: the first value is the previous NODE_OPTIONS (possibly null), the rest are the options to add.
internal object NodeTargetRunPassNodeOptionsThroughEnvironmentVariableClosure : (Collection<String?>) -> String {
  override fun invoke(values: Collection<String?>): String {
    return NodeTargetRun.formatNodeOptions(values.firstOrNull(), values.drop(1).filterNotNull())
  }
}
