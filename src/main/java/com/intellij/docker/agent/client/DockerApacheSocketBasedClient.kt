/*
 * Runs each Docker API request as one HTTP/1.1 exchange on a new socket from the provider, with an
 * HttpCore connection bound to that socket. The returned SocketResponse owns the connection and
 * releases it on close; for an upgraded attach it owns the raw socket instead. If the request has
 * hijacked input and the daemon answers 101, a daemon thread copies that input into the socket
 * while the caller reads the body. Any exception closes both connection and socket and is
 * rethrown.
 */
package com.intellij.docker.agent.client

import com.github.dockerjava.transport.DockerHttpClient
import org.apache.hc.core5.http.ClassicHttpResponse
import org.apache.hc.core5.http.HttpStatus
import org.apache.hc.core5.http.impl.io.DefaultBHttpClientConnection
import org.apache.hc.core5.http.io.entity.ByteArrayEntity
import org.apache.hc.core5.http.io.entity.InputStreamEntity
import org.apache.hc.core5.http.message.BasicClassicHttpRequest
import org.apache.hc.core5.http.config.Http1Config
import java.io.InputStream
import java.net.Socket
import kotlin.concurrent.thread

/**
 * A Docker HTTP client that talks HTTP/1.1 (Apache HttpCore) over sockets made by [socketProvider],
 * one socket per request; e.g. a socket forwarded through SSH or a process. A hijacked request
 * (attach with stdin) upgrades the connection and then streams both ways on the socket.
 */
class DockerApacheSocketBasedClient(private val socketProvider: () -> Socket) : DockerHttpClient {
  override fun execute(request: DockerHttpClient.Request): DockerHttpClient.Response {
    val socket = socketProvider()
    val connection = DefaultBHttpClientConnection(Http1Config.DEFAULT)
    try {
      connection.bind(socket)
      val httpRequest = BasicClassicHttpRequest(request.method(), request.path())
      // Set before the request's own headers are applied, so a caller-supplied Host replaces it.
      httpRequest.setHeader("Host", "localhost")
      request.headers().forEach { (name, value) -> httpRequest.setHeader(name, value) }
      val hijackedInput = request.hijackedInput()
      if (hijackedInput != null) {
        httpRequest.setHeader("Connection", "Upgrade")
        httpRequest.setHeader("Upgrade", "tcp")
      }
      val bytes = request.bodyBytes()
      // Byte content wins; the stream body is used only when no bytes are given.
      val body = if (bytes == null) request.body() else null
      httpRequest.entity = when {
        bytes != null -> ByteArrayEntity(bytes, null)
        body != null -> InputStreamEntity(body, -1, null)
        else -> null
      }
      // Bytes have a known length and get Content-Length; the stream entity, made with length -1,
      // is sent chunked.
      httpRequest.entity?.let { entity ->
        if (entity.contentLength >= 0) httpRequest.setHeader("Content-Length", entity.contentLength.toString())
        else httpRequest.setHeader("Transfer-Encoding", "chunked")
      }
      connection.sendRequestHeader(httpRequest)
      if (httpRequest.entity != null) connection.sendRequestEntity(httpRequest)
      connection.flush()

      val response = connection.receiveResponseHeader()
      if (hijackedInput != null && response.code == HttpStatus.SC_SWITCHING_PROTOCOLS) {
        // Copying on its own daemon thread lets the caller read output in the meantime. Shutting
        // the output afterwards marks the end of input, and runCatching swallows copy errors.
        thread(name = "docker-hijacked-input", isDaemon = true) {
          runCatching {
            hijackedInput.copyTo(socket.getOutputStream())
            socket.shutdownOutput()
          }
        }
        connection.receiveResponseEntity(response)
        return SocketResponse(response, response.entity?.content ?: socket.getInputStream()) { socket.close() }
      }
      connection.receiveResponseEntity(response)
      // A response without a body gets an empty stream, so getBody never returns null.
      return SocketResponse(response, response.entity?.content ?: InputStream.nullInputStream()) { connection.close() }
    }
    catch (e: Exception) {
      connection.close()
      socket.close()
      throw e
    }
  }

  override fun close() {}

  private class SocketResponse(private val response: ClassicHttpResponse,
                               private val body: InputStream,
                               private val onClose: () -> Unit) : DockerHttpClient.Response {
    override fun getStatusCode(): Int = response.code

    override fun getHeaders(): Map<String, List<String>> =
      response.headers.groupBy({ it.name }, { it.value })

    override fun getBody(): InputStream = body

    override fun close() {
      // A failing body close is ignored so that onClose still runs.
      runCatching { body.close() }
      onClose()
    }
  }
}
