/*
 * Adapts a console view to the remote-server LoggingHandler contract, so text, hyperlinks, process
 * output, clearing and scrolling sent to the handler go straight to the console that the subclass
 * supplies. Plain text first passes through an ANSI escape decoder, which splits it into chunks
 * tagged with output keys, and each key is mapped to a console content type. Closing only sets a
 * flag. Disposal calls close, and each nested subclass registers its console as a Disposer child.
 */
package com.intellij.docker.view.details

import com.intellij.execution.filters.BrowserHyperlinkInfo
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import com.intellij.remoteServer.runtime.log.LoggingHandler
import javax.swing.JComponent

abstract class DockerConsoleHolder<C : ConsoleView>(title: String) : LoggingHandlerBase(title), LoggingHandler, Disposable {
  /**
   * Volatile so that a write made by close is visible to isClosed callers on other threads.
   */
  @Volatile
  private var closed = false
  private val myAnsiEscapeDecoder = AnsiEscapeDecoder()

  abstract val console: C

  /**
   * Incoming text starts as stdout, and escape sequences may switch the key, so each decoded chunk
   * is printed with its own content type.
   */
  override fun print(s: String) {
    myAnsiEscapeDecoder.escapeText(s, ProcessOutputTypes.STDOUT, this::printTextWithOutputKey)
  }

  private fun printTextWithOutputKey(text: String, outputType: Key<*>) {
    console.print(text, ConsoleViewContentType.getConsoleViewType(outputType))
  }

  fun addFilter(filter: Filter) {
    console.addMessageFilter(filter)
  }

  override fun printHyperlink(url: String) {
    printHyperlink(url, BrowserHyperlinkInfo(url))
  }

  override fun printHyperlink(text: String, info: HyperlinkInfo?) {
    console.printHyperlink(text, info)
  }

  override fun attachToProcess(handler: ProcessHandler) {
    console.attachToProcess(handler)
  }

  override fun clear() {
    console.clear()
  }

  override fun scrollTo(offset: Int) {
    console.scrollTo(offset)
  }

  override fun dispose() {
    close()
  }

  override fun getComponent(): JComponent = console.component

  override fun isClosed(): Boolean = closed

  override fun close() {
    closed = true
  }

  class Default(title: String, project: Project): DockerConsoleHolder<ConsoleViewImpl>(title) {
    override val console: ConsoleViewImpl = ConsoleViewImpl(project, false)

    /**
     * Because the console is registered as a child, disposing this holder also disposes the
     * console.
     */
    init {
      Disposer.register(this, console)
    }
  }

  class LogConsole(title: String, project: Project): DockerConsoleHolder<DockerLogConsoleView>(title) {
    override val console: DockerLogConsoleView = DockerLogConsoleView(project)

    init {
      Disposer.register(this, console)
    }
  }
}
