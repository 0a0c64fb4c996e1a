package com.intellij.javascript.nodejs.execution

import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.util.io.BaseOutputReader

// Copies the reader options and the run configuration of the old options into the new options builder.
internal class NodeTargetRunCompanionCreateOptionsClosure(
  private val processReaderOptions: BaseOutputReader.Options?,
  private val runConfiguration: RunConfigurationBase<*>?,
) : (NodeTargetRunOptions.Builder) -> Unit {
  override fun invoke(builder: NodeTargetRunOptions.Builder) {
    builder.processReaderOptions = processReaderOptions
    builder.runConfiguration = runConfiguration
  }
}
