/*
 * Serializes each Docker response item to bytes and pushes it onto a queue, which is handed to the
 * waiting future the first time it is touched, normally in onStart. An error becomes one final
 * error item. Completion, an error or a failed serialization appends an empty byte array as the
 * end marker. After that, further items are dropped.
 */
package com.intellij.docker.agent.progress

import com.github.dockerjava.api.model.ResponseItem
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue

open class PromisingSerializedItemsCallback<RI : ResponseItem>(private val result: CompletableFuture<BlockingQueue<ByteArray>>) : ResponseItemCallbackTemplate<RI>() {

  @Volatile
  private var myIsClosed = false

  /**
   * Lazy creation completes the future once, on first access, so a consumer can hold the queue
   * before any item arrives.
   */
  private val myChannel: BlockingQueue<ByteArray> by lazy {
    LinkedBlockingQueue<ByteArray>().also {
      result.complete(it)
    }
  }

  protected open fun wrapAgentItem(agentItem: RI): DockerResponseItem.Builder = DockerResponseItem.fromAgentItem(agentItem)

  override fun onStart(stream: Closeable) {
    myChannel // creates the channel and completes the result
    super.onStart(stream)
  }

  override fun onNext(item: RI?) {
    // Dropping items after close keeps anything from following the end marker.
    if (item == null || myIsClosed) return
    val dockerResponseItem = wrapAgentItem(item).build()
    sendResponseItem(dockerResponseItem)
  }

  override fun doOnError(throwable: Throwable) {
    wrapError(throwable)?.also {
      sendResponseItem(it)
    }
    closeChannel()
  }

  override fun onComplete() {
    super.onComplete()
    closeChannel()
  }

  protected open fun wrapError(throwable: Throwable): DockerResponseItem.Impl? {
    return DockerResponseItem.Builder().withError(0, throwable.dockerUserFriendlyMessage()).build()
  }

  private fun sendResponseItem(item: DockerResponseItem.Impl) {
    try {
      val bytes = item.toByteArray()
      myChannel.add(bytes)
    }
    catch (e: IOException) {
      // A failed serialization ends the stream instead of silently skipping the item.
      closeChannel()
    }
  }

  private fun signalClosed(): ByteArray = ByteArray(0)

  private fun closeChannel() {
    // This guard lets the marker be added only once, even when both an error and completion end
    // the stream.
    if (!myIsClosed) {
      myChannel.add(signalClosed())
      myIsClosed = true
    }
  }
}
