package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.agent.progress.TtySink
import java.util.function.Consumer

/**
 * Keeps what a command in the introspection container writes, and echoes it to the wizard's terminal.
 */
internal class OutputConsumer(private val ttySink: TtySink) : Consumer<String> {
  private val builder = StringBuilder()

  val output: String
    get() = synchronized(builder) { builder.toString() }

  override fun accept(text: String) {
    synchronized(builder) { builder.append(text) }
    ttySink.ttyPrint(normalizeNewLines(text))
  }
}
