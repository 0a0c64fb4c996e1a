// Stand-in for the host platform's ChannelInputStream: an InputStream over a coroutine channel of byte chunks.
package com.intellij.util.channel

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.runBlocking
import java.io.InputStream

class ChannelInputStream(private val channel: ReceiveChannel<ByteArray>) : InputStream() {
  private var chunk: ByteArray = ByteArray(0)
  private var position = 0

  /**
   * Blocks until a chunk arrives; -1 once the channel is closed and drained.
   */
  private fun fill(): Boolean {
    while (position >= chunk.size) {
      val next = runBlocking { channel.receiveCatching() }.getOrNull() ?: return false
      chunk = next
      position = 0
    }
    return true
  }

  override fun read(): Int {
    if (!fill()) return -1
    return chunk[position++].toInt() and 0xFF
  }

  override fun read(b: ByteArray, off: Int, len: Int): Int {
    if (len == 0) return 0
    if (!fill()) return -1
    val count = minOf(len, chunk.size - position)
    System.arraycopy(chunk, position, b, off, count)
    position += count
    return count
  }

  override fun available(): Int = chunk.size - position

  override fun close() {
    channel.cancel()
  }
}
