package com.intellij.javascript.debugger.console

/** Where the web console's messages are written: message and group starts, printable pieces, stack traces. */
interface MessagePrinter {
  fun startMessage(type: MessageType, level: String, source: String)

  fun print(token: PrintableEntity)

  fun print(tokens: List<PrintableEntity>)

  fun startGroup(groupName: String, collapsed: Boolean)

  fun endGroup()

  fun startTrace()

  fun endTrace()

  fun increaseLastMessageRepeatCount()

  fun clear()

  /** Runs the block with its output sent to the page at once, at the end. */
  fun runInBatch(block: () -> Unit)
}
