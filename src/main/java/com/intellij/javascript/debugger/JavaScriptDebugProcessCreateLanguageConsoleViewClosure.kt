/*
 * Handles text entered in the JavaScript debugger console. It selects and focuses the session's
 * console tab, then echoes the input, adds it to history and passes it to the execute handler.
 * Input with no range is sent to the console printer on the process's console coroutine scope.
 * Input with a range is printed from the editor with highlighting.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.ConsoleExecuteAction
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.javascript.debugger.console.WebConsoleView
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.TextRange
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.launch

class JavaScriptDebugProcessCreateLanguageConsoleViewClosure internal constructor(private val consoleView: LanguageConsoleView, private val consoleExecuteActionHandler: JavaScriptDebuggerConsoleExecuteActionHandler,
                                                                                  private val process: JavaScriptDebugProcess<*>,
                                                                                  condition: Condition<*>) :
  ConsoleExecuteAction(consoleView, consoleExecuteActionHandler, condition) {
  override fun execute(range: TextRange?, text: String, editor: EditorEx?) {
    val session = process.session as? XDebugSessionImpl ?: return
    val sessionTab = session.sessionTab ?: return
    // Returns without echoing or executing anything when the session is not an XDebugSessionImpl,
    // has no tab, or has no content named ConsoleContent.
    val debuggerConsoleContent = sessionTab.ui.findContent("ConsoleContent") ?: return
    val callback = sessionTab.ui.selectAndFocus(debuggerConsoleContent, true, true)
    // Echo, history and execution wait until the focus request has been processed.
    callback.doWhenProcessed(Runnable {
      if (range == null) {
        // The submission runs as a coroutine, so it may finish after the history and execute steps
        // below. It needs process.vm to be non-null.
        process.consoleCoroutineScope.launch {
          process.consolePrinter.submitMessage(process.vm!!, true, JavaScriptDebugProcessCreateLanguageConsoleViewExecuteClosure1x1x1x1(text))
        }
      }
      else {
        (consoleView as WebConsoleView).printUserInputWithHighlighting(process.session.project, editor!!, range)
      }

      // The text goes into history before the handler executes it.
      ConsoleHistoryController.addToHistory(consoleView, text)
      consoleExecuteActionHandler.execute(text, consoleView)
    })
  }
}
