package com.intellij.javascript.debugger.console

/** A console message the VM sent (a console call, an exception, a log entry); it prints itself through a message builder. */
interface ConsoleMessage {
  fun print(builder: ConsoleMessageBuilder)
}
