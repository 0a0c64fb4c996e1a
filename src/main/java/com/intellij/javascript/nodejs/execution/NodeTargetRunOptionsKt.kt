@file:JvmName("NodeTargetRunOptionsKt")

package com.intellij.javascript.nodejs.execution

import com.intellij.execution.configurations.RunConfigurationBase
import java.util.function.Consumer

/**
 * Creates a new [NodeTargetRunOptions]:
 * * [ptyOptions][NodeTargetRunOptions.ptyOptions] will be set if [usePtyWithTerminal] is `true`, or, when it is `null`,
 * if the `nodejs.console.use.terminal` registry value is on.
 * * [customizer], if given, may adjust the builder before the options are built.
 */
@JvmOverloads
fun targetRunOptions(
  usePtyWithTerminal: Boolean?,
  runConfiguration: RunConfigurationBase<*>? = null,
  customizer: ((NodeTargetRunOptions.Builder) -> Unit)? = null,
): NodeTargetRunOptions {
  // The Kotlin lambda is wrapped in a Consumer so Java and Kotlin callers share one entry point; a
  // null customizer stays null rather than becoming a no-op.
  return NodeTargetRunOptions.of(usePtyWithTerminal, runConfiguration,
                                 if (customizer != null) Consumer { customizer(it) } else null)
}
