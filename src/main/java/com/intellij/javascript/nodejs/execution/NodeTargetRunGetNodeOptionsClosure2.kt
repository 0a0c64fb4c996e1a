/*
 * Maps a node option to its target value and drops whether it goes only through NODE_OPTIONS.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.target.value.TargetValue

// The option itself, without its kind.
internal object NodeTargetRunGetNodeOptionsClosure2 : (NodeTargetRun.NodeOptionValue) -> TargetValue<String> {
  override fun invoke(value: NodeTargetRun.NodeOptionValue): TargetValue<String> = value.value
}
