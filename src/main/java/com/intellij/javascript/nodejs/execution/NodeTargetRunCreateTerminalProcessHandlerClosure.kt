package com.intellij.javascript.nodejs.execution

import com.intellij.execution.process.KillableProcessHandler
import com.intellij.openapi.util.Key
import com.intellij.util.io.BaseOutputReader
import com.pty4j.PtyProcess
import java.io.File
import java.nio.charset.Charset
import java.util.function.UnaryOperator

// The process handler of a node run in a pseudo terminal: the debugger's filter sees every text, and the temporary files go when it ends.
internal class NodeTargetRunCreateTerminalProcessHandlerClosure(
  process: PtyProcess,
  private val messagesFilter: UnaryOperator<String>,
  private val targetRun: NodeTargetRun,
  commandLinePresentation: String,
  charset: Charset,
  filesToDelete: Set<File>,
) : KillableProcessHandler(process, commandLinePresentation, charset, filesToDelete) {
  override fun notifyTextAvailable(text: String, outputType: Key<*>) {
    super.notifyTextAvailable(messagesFilter.apply(text), outputType)
  }

  override fun readerOptions(): BaseOutputReader.Options = targetRun.options.processReaderOptions ?: super.readerOptions()
}
