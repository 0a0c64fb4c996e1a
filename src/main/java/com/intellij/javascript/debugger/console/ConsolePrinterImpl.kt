/*
 * Queues console requests from debugger coroutines into a bounded channel, and one worker
 * coroutine launched by start() collects them in order. Message requests fill a builder on the IO
 * dispatcher, add it to a shared buffer, then launch a coroutine with a delay based on the time of
 * the last render. Flush requests swap that buffer out on the EDT and print all pending builders
 * in one batch. Clear requests drop buffered builders and clear the view. The enabled flag gates
 * every public entry point, and stop() closes the channel and cancels the worker.
 */
package com.intellij.javascript.debugger.console

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.util.OverflowSemaphore
import com.intellij.util.SystemProperties
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.debugger.Vm

class ConsolePrinterImpl(
  private val coroutineScope: CoroutineScope,
  private val debugProcess: JavaScriptDebugProcess<*>,
  internal val settings: ConsolePrinterSettings
) : ConsolePrinter {

  /**
   * Minimum spacing in milliseconds between renders for requests without flushNow; it defaults to
   * 200 and can be overridden by the console.flush.delay.ms system property.
   */
  private val DEFAULT_FLUSH_DELAY = SystemProperties.getIntProperty("console.flush.delay.ms", 200)

  @Volatile
  override var enabled: Boolean = true

  /**
   * Holds up to 2000 pending requests; with SUSPEND, senders wait when it is full instead of
   * losing requests.
   */
  internal val submissionChannel: Channel<Request> =
    Channel(CONSOLE_PRINTER_BUFFER_SIZE, BufferOverflow.SUSPEND)

  private val requestQueue = submissionChannel.receiveAsFlow()

  internal val flushSemaphore = OverflowSemaphore(overflow = BufferOverflow.DROP_LATEST)

  /**
   * Set after each flush and read by MessageRequest to compute the next delay; starting at 0, the
   * first message's delay is coerced to zero.
   */
  private var lastRender: Long = 0L

  /**
   * Replaced rather than cleared by FlushRequest, so builders added after the swap land in a fresh
   * list.
   */
  internal var messageBuffer = mutableListOf<ConsoleMessageBuilder>()

  private var workerJob: Job? = null

  internal val messagePrinter: MessagePrinter?
    get() = getConsoleView()?.run { printer }

  private fun getConsoleView(notifyEdited: Boolean = false): WebConsoleView? {
    // ignore messages before console tab creation
    val session = debugProcess.session
    // Until the session tab exists this returns null, which makes messagePrinter and
    // createMessageBuilder return null too.
    if (session is XDebugSessionImpl && session.sessionTab == null) return null
    return debugProcess.getJSConsoleView(notifyEdited) as? WebConsoleView
  }

  private fun createMessageBuilder(vm: Vm): ConsoleMessageBuilder? {
    val consoleView = getConsoleView() ?: return null
    val messagePrinter = consoleView.run { printer }

    return WebConsoleMessageBuilder(
      debugProcess,
      vm,
      messagePrinter,
      consoleView.domPresentationProvider,
      consoleView as Disposable)
  }

  override suspend fun <T : Any> submitMessage(
    vm: Vm,
    flushNow: Boolean,
    messageData: T,
    messageFactory: (T) -> ConsoleMessage
  ) {
    if (!enabled) {
      return
    }
    // Suspends while the channel is full; after stop() closes the channel, send throws
    // ClosedSendChannelException.
    submissionChannel.send(ConsoleMessageRequest(vm, flushNow, messageData, messageFactory))
  }

  override suspend fun submitMessage(
    vm: Vm,
    flushNow: Boolean,
    block: (ConsoleMessageBuilder) -> Unit
  ) {
    if (!enabled) {
      return
    }
    submissionChannel.send(CustomMessageRequest(vm, flushNow, block))
  }

  override suspend fun clear() {
    if (!enabled) {
      return
    }
    submissionChannel.send(ClearRequest())
  }

  override suspend fun start() {
    if (!enabled) {
      return
    }
    workerJob = coroutineScope.launch(CoroutineName("WebConsole message processor")) {
      LOG.info("Console printer worker coroutine started")

      // Drops builders left from an earlier run so they are not flushed into the new session.
      messageBuffer.clear()

      // Shared with the collector closure and carried across its iterations.
      val prevReq = AtomicReference<Request?>()
      requestQueue.collect(ConsolePrinterImplStartClosure2x1(prevReq, this@ConsolePrinterImpl))

      LOG.info("Console printer worker coroutine finished")
    }
  }

  override suspend fun stop() {
    if (!enabled) {
      return
    }
    // Closing first rejects new submissions; cancelling then ends the collect loop.
    submissionChannel.close()
    workerJob?.cancel()
  }


  sealed interface Request {
    suspend fun execute()
  }

  inner class FlushRequest : Request {
    override suspend fun execute() {
      LOG.debug("Executing flush request (buffer size ${messageBuffer.size})")

      withContext(Dispatchers.EDT) {
        val messagePrinter = messagePrinter
        if (messagePrinter == null) {
          LOG.warn("FlushRequest executed before console was initialized")
          return@withContext
        }

        // The list is taken and replaced on the EDT, so the flush owns its snapshot.
        val messages = messageBuffer
        messageBuffer = mutableListOf()

        messagePrinter.runInBatch {
          LOG.debug("Flushing message buffer (buffer size ${messages.size})")
          messages.forEach { it.flush() }
          LOG.debug("Flushing completed")
        }
      }
      // This also runs when the printer was null, because return@withContext leaves only the EDT
      // block.
      lastRender = System.currentTimeMillis()

      LOG.debug("Flush request executed")
    }
  }

  inner class ConsoleMessageRequest<T : Any>(
    vm: Vm,
    flushNow: Boolean = false,
    val messageData: T,
    private val messageFactory: (T) -> ConsoleMessage
  ) : MessageRequest(vm, flushNow) {

    private var isDuplicate = false

    override suspend fun buildMessage(messageBuilder: ConsoleMessageBuilder) {
      // A duplicate bumps the repeat count of the last printed message instead of printing its
      // data again.
      if (isDuplicate) {
        messageBuilder.increaseLastMessageRepeatCount()
      }
      else {
        messageFactory(messageData).print(messageBuilder)
      }
    }

    fun markDuplicated() {
      isDuplicate = true
    }
  }

  private inner class CustomMessageRequest(
    vm: Vm,
    flushNow: Boolean = false,
    private val block: (ConsoleMessageBuilder) -> Unit
  ) : MessageRequest(vm, flushNow) {

    override suspend fun buildMessage(messageBuilder: ConsoleMessageBuilder) {
      block.invoke(messageBuilder)
    }
  }

  private inner class ClearRequest : Request {
    override suspend fun execute() {
      messageBuffer.clear()
      // Passes notifyEdited = true, unlike the other view lookups.
      getConsoleView(true)?.doClear()
      debugProcess.consoleCleared()
    }
  }

  abstract inner class MessageRequest(
    private val vm: Vm,
    private val flushNow: Boolean = false
  ) : Request {

    abstract suspend fun buildMessage(messageBuilder: ConsoleMessageBuilder)

    final override suspend fun execute() {
      val messageBuilder = createMessageBuilder(vm)
      if (messageBuilder == null) {
        LOG.warn("Message flushed before console was initialized")
        return
      }

      // The request's builder content is produced off the EDT before the builder joins the buffer.
      withContext(Dispatchers.IO, ConsolePrinterImplMessageRequestExecuteClosure2(this, messageBuilder))

      messageBuffer.add(messageBuilder)

      val now = System.currentTimeMillis()

      // Example: with lastRender = 1000, a delay of 200 and now = 1050, the delay is 150 ms; at
      // now = 1300 it would be -100, which is coerced to 0.
      val nextRenderDelay = if (flushNow) 0L else (lastRender + DEFAULT_FLUSH_DELAY - now).coerceAtLeast(0L)

      // render in a separate coroutine after the computed delay
      coroutineScope.launch(block = ConsolePrinterImplMessageRequestExecuteClosure3(this@ConsolePrinterImpl, nextRenderDelay))
    }
  }

  companion object {
    /**
     * Capacity of submissionChannel.
     */
    private const val CONSOLE_PRINTER_BUFFER_SIZE = 2000
  }
}
