/*
 * Extends a terminal pipe so it tracks the terminal size. The resize handler stores the latest
 * columns and rows, queues each size on a buffered channel for one suspending listener, and calls
 * an overridable hook. The nested WithTty variant sends plain text, colored system and error
 * messages, and cursor and screen control through a TtySink that writes via print into the
 * terminal output channel. Extension functions add success and warning lines and build PTY options
 * from the stored size.
 */
package com.intellij.docker.agent.terminal.pipe

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.progress.TtySink
import com.intellij.remoteServer.agent.util.log.TerminalListener
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.consumeAsFlow
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import org.slf4j.LoggerFactory

open class DockerTerminalPipe : SimpleTerminalPipe() {

  /**
   * Both stay 0 until the first resize event, so pty built before then is 0 by 0.
   */
  var terminalColumns = 0
    private set
  var terminalRows = 0
    private set
  private val myTtyResizeChanel = Channel<TerminalSize>(Channel.BUFFERED)

  val ttyResizeHandler = TerminalListener.TtyResizeHandler { width, height ->
    terminalColumns = width
    terminalRows = height
    // trySend never suspends the callback; if the buffer is full the size is dropped, but the
    // fields above still hold it.
    myTtyResizeChanel.trySend(TerminalSize(width, height))
    onTerminalResized(width, height)
  }

  protected open fun onTerminalResized(width: Int, height: Int) {}

  @ApiStatus.Internal
  @ApiStatus.Experimental
  suspend fun listenTerminalResizing(block: (TerminalSize) -> Unit) {
    // consumeAsFlow allows only one collection, and close() ends this loop once buffered sizes are
    // delivered.
    myTtyResizeChanel.consumeAsFlow().collect { size ->
      block(size)
    }
  }

  override fun close() {
    myTtyResizeChanel.close()
    super.close()
  }

  data class TerminalSize(val columns: Int, val row: Int)

  open class WithTty : DockerTerminalPipe() {
    /**
     * Every sink write ends in print below, so colored and control output reaches the terminal
     * channel too.
     */
    private val ttySink = TtySink.wrap { text ->
      // to tty
      print(text)
    }

    fun asTtySink(): TtySink = ttySink

    fun printlnSystem(@Nls text: String) {
      ttySink.coloredTtyPrintln(text, TtySink.Colors.BLUE)
    }

    fun printSystem(@Nls text: String) {
      ttySink.coloredTtyPrint(text, TtySink.Colors.BLUE)
    }

    fun printlnError(@Nls err: String) {
      ttySink.coloredTtyPrintln(err, TtySink.Colors.RED)
    }

    fun printError(@Nls err: String) {
      ttySink.coloredTtyPrint(err, TtySink.Colors.RED)
    }

    @JvmOverloads
    fun println(@Nls text: String = "") {
      ttySink.ttyPrintln(text)
    }

    fun print(@Nls text: String) {
      if (logger.isTraceEnabled) {
        // escape control characters so the trace stays on one line
        val safeText = text
          .replace('\u001b', '^')
          .replace("\r", "\\r")
          .replace("\n", "\\n")
        logger.trace(safeText)
      }
      // trySendBlocking blocks the caller while the channel has no room rather than dropping text.
      outToTerminalChannel.trySendBlocking(text.toByteArray())
    }

    fun setShowCursor(show: Boolean) = apply {
      ttySink.ttyCursorShow(show)
    }

    fun clearScreen() {
      ttySink.ttyClearScreen()
    }

  }

  companion object Log {
    private val logger = LoggerFactory.getLogger(DockerTerminalPipe::class.java)!!
  }

}

fun DockerTerminalPipe.WithTty.printlnSuccess(@Nls text: String) = asTtySink().coloredTtyPrintln(text, TtySink.Colors.GREEN)

fun DockerTerminalPipe.WithTty.printlnWarning(@Nls text: String) = asTtySink().coloredTtyPrintln(text, TtySink.Colors.ORANGE)

/**
 * Uses the sizes stored by ttyResizeHandler.
 */
val DockerTerminalPipe.pty get() = Cli.PtyOptions(terminalColumns, terminalRows)
