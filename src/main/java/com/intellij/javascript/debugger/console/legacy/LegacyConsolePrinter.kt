/*
 * Prints debugger console messages into a WebConsole from the debug process, and queues them while
 * none is available. When a console is present, queued blocks run first and then the new one, all
 * under the write lock. If the settings judge a message's data equal to the previous message's
 * data, only the previous message's repeat count goes up.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.javascript.debugger.console.ConsolePrinterSettings
import com.intellij.xdebugger.impl.XDebugSessionImpl
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write
import org.jetbrains.debugger.Vm

class LegacyConsolePrinter(val debugProcess: JavaScriptDebugProcess<*>, private val settings: ConsolePrinterSettings) : ConsolePrinter {
  val lock = ReentrantReadWriteLock()

  /**
   * Every block submission resets this to null, so only back-to-back equal data is merged into a
   * repeat count.
   */
  private var lastMessageData: Any? = null
  private val requestsQueue = mutableListOf<() -> Unit>()
  override var enabled = true

  private val consoleView: ConsoleView?
    get() = getConsoleView(false)

  private fun getConsoleView(notifyEdited: Boolean): WebConsole? {
    if (!enabled) {
      return null
    }

    val session = debugProcess.session
    // A session without a tab yet has no console UI, so messages are queued rather than printed.
    if (session is XDebugSessionImpl && session.sessionTab == null) {
      return null
    }
    return debugProcess.getJSConsoleView(notifyEdited) as? WebConsole
  }

  override suspend fun <T : Any> submitMessage(vm: Vm, flushNow: Boolean, messageData: T, messageFactory: (T) -> ConsoleMessage) {
    val printed = settings.messageDataEquals(lastMessageData, messageData)
    if (printed) {
      submitMessage(vm, flushNow) { getConsoleView(notifyEdited = true)?.increaseLastMessageRepeatCount() }
    }
    else {
      submitMessage(vm, flushNow) {
        messageFactory(messageData).print(this)
      }
    }
    // This is set after the inner call, which has just reset it to null; in the reverse order the
    // value would be lost.
    lastMessageData = messageData
  }

  override suspend fun submitMessage(vm: Vm, flushNow: Boolean, block: ConsoleMessageBuilder.() -> Unit) {
    if (consoleView == null) {
      // A disabled printer drops the message instead of queueing it.
      if (enabled) {
        lock.write {
          requestsQueue.add { printMessage(vm, block) }
          lastMessageData = null
        }
      }
      return
    }

    // Runs queued requests first so that earlier messages keep their place ahead of this one.
    flush()
    lock.write {
      printMessage(vm, block)
      lastMessageData = null
    }
  }

  override suspend fun clear() {
    lock.write {
      (getConsoleView(notifyEdited = true))?.clear()
      debugProcess.consoleCleared()
      consoleView?.clear()
      requestsQueue.clear()
    }
  }

  override suspend fun start() {
    flush()
  }

  override suspend fun stop() {
  }

  private fun printMessage(vm: Vm, block: ConsoleMessageBuilder.() -> Unit) {
    // Callers must make sure a console view exists; a null one fails here.
    val builder = getConsoleView(notifyEdited = true)!!.getMessageBuilder(vm)
    builder.block()
    builder.flush()
  }

  private fun flush() {
    if (requestsQueue.isNotEmpty()) {
      lock.write {
        for (requestFn in requestsQueue) {
          requestFn()
        }
        requestsQueue.clear()
      }
    }
  }
}
