package com.intellij.docker.agent.client

import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * A socket over no network: the Docker API travels over the stdin and stdout of the process that
 * [processProvider] starts when the socket is made (such as `docker system dial-stdio`). Closing the
 * socket ends the process.
 */
class ProcessBasedDummySocket(processProvider: () -> Process) : Socket() {
  private val process = processProvider()

  @Volatile
  private var closed = false

  override fun getInputStream(): InputStream = process.inputStream

  override fun getOutputStream(): OutputStream = process.outputStream

  override fun isConnected(): Boolean = true

  override fun isClosed(): Boolean = closed

  override fun shutdownOutput() {
    process.outputStream.close()
  }

  override fun close() {
    closed = true
    process.destroy()
  }
}
