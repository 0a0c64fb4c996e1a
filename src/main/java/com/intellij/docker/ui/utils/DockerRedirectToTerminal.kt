package com.intellij.docker.ui.utils

import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.DockerResponseItemTtyHandler
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.Base64
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

/**
 * The purpose of this implementation is to perform redirection to the terminal.
 */
class DockerRedirectToTerminal(private val ttySink: TtySink) : Consumer<BlockingQueue<ByteArray>> {

  /**
   * Runs the drain on the app executor. On failure it logs, prints a red message to the sink and
   * completes with null rather than failing the returned future.
   */
  fun redirectToTerminalLater(channelPromise: CompletableFuture<BlockingQueue<ByteArray>>): CompletableFuture<List<DockerResponseItem.AuxDetail>> {
    return channelPromise.thenApplyAsync(this::onPullChannelAvailable, AppExecutorUtil.getAppExecutorService())
      .exceptionally { t ->
        LOG.warn(t)
        ttySink.coloredTtyPrintln(DockerBundle.message("DockerPullToTerminal.error.operation.failed", t.message), TtySink.Colors.RED)
        // error is not propagated
        null
      }
  }

  /**
   * Drains on the calling thread, blocking until the end marker arrives or the thread is interrupted; the collected aux details
   * are discarded.
   */
  override fun accept(t: BlockingQueue<ByteArray>) {
    onPullChannelAvailable(t)
  }

  private fun onPullChannelAvailable(channel: BlockingQueue<ByteArray>): List<DockerResponseItem.AuxDetail> {
    val auxDetails = mutableListOf<DockerResponseItem.AuxDetail>()
    val ttyHandler = DockerResponseItemTtyHandler(ttySink)
    LOG.trace("poll: about to start")
    while (true) {
      try {
        // Polls in 3-second slices. A null result only means nothing has arrived yet, so the loop
        // keeps waiting.
        val pulledDataItem = channel.poll(3, TimeUnit.SECONDS)
        if (pulledDataItem == null) {
          LOG.trace("poll: nothing polled for 3 seconds")
          continue
        }
        // An empty array marks the end of the stream; an interrupt also ends the loop.
        if (pulledDataItem.isEmpty()) {
          LOG.trace("poll: closing signal received")
          break
        }
        val decodedDataItem = DockerResponseItem.Impl.fromByteArray(pulledDataItem)
        // Guarded so the Base64 text and the item string are built only when trace logging is on.
        if (LOG.isTraceEnabled) {
          LOG.trace("packet: ${Base64.getEncoder().encodeToString(pulledDataItem)}")

          LOG.trace("decode: $decodedDataItem")
        }
        ttyHandler.handleItem(decodedDataItem)
        // Aux details are kept in arrival order and returned as a read-only copy.
        decodedDataItem.aux?.let { auxDetails.add(it) }
      }
      catch (e: InterruptedException) {
        // stop draining and keep the interrupt status for the caller
        LOG.error(e)
        Thread.currentThread().interrupt()
        break
      }
    }
    LOG.trace("poll: finished")
    return auxDetails.toList()
  }

  companion object {
    val LOG = Logger.getInstance(DockerRedirectToTerminal::class.java)
  }

}
