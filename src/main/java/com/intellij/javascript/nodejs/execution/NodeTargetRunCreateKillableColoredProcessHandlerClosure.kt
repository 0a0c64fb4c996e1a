package com.intellij.javascript.nodejs.execution

import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.openapi.util.Key
import com.intellij.util.io.BaseOutputReader
import java.io.File
import java.nio.charset.Charset
import java.util.function.UnaryOperator

// The process handler of a node run without a terminal: the debugger's filter sees every text the process prints.
internal class NodeTargetRunCreateKillableColoredProcessHandlerClosure(
  process: Process,
  private val messageFilter: UnaryOperator<String>,
  private val targetRun: NodeTargetRun,
  commandLinePresentation: String,
  charset: Charset,
  filesToDelete: Set<File>,
) : KillableColoredProcessHandler(process, commandLinePresentation, charset, filesToDelete) {
  override fun notifyTextAvailable(text: String, outputType: Key<*>) {
    super.notifyTextAvailable(messageFilter.apply(text), outputType)
  }

  override fun readerOptions(): BaseOutputReader.Options = targetRun.options.processReaderOptions ?: super.readerOptions()
}
