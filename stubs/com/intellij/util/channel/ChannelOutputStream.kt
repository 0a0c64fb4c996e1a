// Stand-in for the host platform's ChannelOutputStream: an OutputStream that sends each write as a byte chunk to a coroutine channel.
package com.intellij.util.channel

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.trySendBlocking
import java.io.IOException
import java.io.OutputStream

class ChannelOutputStream(private val channel: SendChannel<ByteArray>) : OutputStream() {
  override fun write(b: Int) {
    write(byteArrayOf(b.toByte()), 0, 1)
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    if (len == 0) return
    val result = channel.trySendBlocking(b.copyOfRange(off, off + len))
    if (result.isFailure) throw IOException("Channel is closed", result.exceptionOrNull())
  }

  override fun close() {
    channel.close()
  }
}
