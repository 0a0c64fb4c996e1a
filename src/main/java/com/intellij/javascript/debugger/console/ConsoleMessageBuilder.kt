/*
 * Defines how one console message is written: a subclass receives startMessage, content calls and
 * endMessage, and turns them into output, which may be gathered as tasks and only reaches the
 * console when flush runs. The concrete overloads supply defaults: a log message of normal output,
 * unstyled text, and a line break as appended text.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.frame.XValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.wip.protocol.runtime.StackTraceValue

/** Builds one console message: output calls are collected and written to the console by [flush]. */
abstract class ConsoleMessageBuilder(val debugProcess: JavaScriptDebugProcess<*>) {
  /**
   * Output steps queued by subclasses for flush to run; a plain ArrayList, so it holds no lock of
   * its own.
   */
  protected val tasks: MutableList<() -> Unit> = ArrayList()

  abstract fun startMessage(contentType: ConsoleViewContentType, type: MessageType, source: String? = null)

  fun startMessage() {
    // A message with no explicit kind is a log message in normal output with no source.
    startMessage(ConsoleViewContentType.NORMAL_OUTPUT, MessageType.LOG)
  }

  abstract fun endMessage()

  abstract fun groupStart(groupName: String, collapsed: Boolean)

  abstract fun groupEnd()

  abstract fun append(text: String, contentType: ConsoleViewContentType, style: String?)

  /**
   * Without a content type, text is normal output; the style is null in this overload.
   */
  fun append(text: String, contentType: ConsoleViewContentType = ConsoleViewContentType.NORMAL_OUTPUT) {
    append(text, contentType, null)
  }

  fun newLine() {
    // A line break is appended as unstyled normal-output text, so it goes through the same
    // abstract append as any other text.
    append("\n")
  }

  abstract fun increaseLastMessageRepeatCount()

  abstract fun clear()

  abstract fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?)

  abstract fun printValue(value: XValue, xmlView: Boolean)

  abstract fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, xmlView: Boolean)

  /** A link to the place a message came from. */
  abstract fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?)

  abstract fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?)

  abstract fun addHyperLink(hyperlinkText: String, info: HyperlinkInfo?)

  abstract fun printBrowserLink(url: String)

  abstract fun flush()

  companion object {
    /** The output kind of informational console text, such as "undefined" results. */
    @JvmField
    val CONSOLE_INFO_KEY: Key<*> = ProcessOutputTypes.SYSTEM
  }
}
