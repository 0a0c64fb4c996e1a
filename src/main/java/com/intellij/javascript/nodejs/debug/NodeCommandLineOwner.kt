package com.intellij.javascript.nodejs.debug

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView

/**
 * A run profile state that builds the node command line itself, so debugging adds its options to that command line.
 */
interface NodeCommandLineOwner {
  /** Shows the short form of the command line it built in the run's console. */
  fun foldCommandLine(consoleView: ConsoleView, processHandler: ProcessHandler)
}
