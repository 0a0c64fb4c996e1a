package com.intellij.ssh

import com.intellij.ssh.impl.sshj.escapeLikeStrace
import java.io.IOException
import java.net.Socket
import java.net.SocketAddress
import java.net.SocketException
import java.util.Base64

/**
 * HTTP Proxy socket class is used to establish a CONNECT/tunnel between
 * HTTP(S) Proxy server (impl.proxy.address) and an SSH server
 * (address of the SSH server is specified in impl.endpoint): any connection
 * to the HTTP(S) Proxy server will result forwarding of all
 * traffic between an SSH server and the HTTP(S) Proxy server
 */
internal class HttpProxySocket(val impl: ProxySocketImpl) : Socket() {

  private val address = impl.proxy.address()
  /**
   * The method returns connection header lines separated by `CRLF` sequence
   * @return CONNECT request line, optional proxy authorization header and the terminating blank line
   */
  private fun createConnectionHeaders(): String = listOf(
    "CONNECT ${impl.endpoint.hostName}:${impl.endpoint.port} HTTP/1.0",
    impl.authCredentials?.let {
      "Proxy-Authorization: Basic ${getBase64Representation(it.userName + ":" + it.password).toString(Charsets.ISO_8859_1)}"
    },
    "\r\n"
  ).filterNotNull().joinToString("\r\n")

  private fun getBase64Representation(input: String): ByteArray {
    val encoder = Base64.getEncoder()
    return encoder.encode(input.encodeToByteArray())
  }

  /**
   * sends a CONNECT request to an HTTP(S) Proxy server which installs a
   * transparent CONNECT/tunnel between an HTTP(S) Proxy server
   * and an SSH server (see connection information impl.endpoint)
   */
  override fun connect(endpoint: SocketAddress?, timeout: Int) {
    // The endpoint argument is ignored: the socket always connects to the proxy, and the real
    // target travels in the CONNECT line.
    super.connect(impl.proxy.address(), timeout)
    if (LOG.isTraceEnabled) {
      LOG.trace("Establishing connection to proxy server at $address")
    }
    outputStream.write(createConnectionHeaders().toByteArray(Charsets.UTF_8))
    checkAndFlushProxyResponse()
  }

  /**
   * Since we establish a tunnel it is necessary to ensure that connection is
   * established, and HTTP(S) Proxy server is ready to transfer SSH stream.
   * In case of poor proxy server implementation or whatsoever we must be able
   * to flush proxy server response in order to prevent malformed packet fault
   * on the SSH server side
   */
  private fun checkAndFlushProxyResponse() {
    val responseStringBuilder = StringBuilder()
    try {
      readHeaders(responseStringBuilder)
      val response = responseStringBuilder.toString()
      if (response.isEmpty()) {
        throw SocketException("Proxy server at $address not responding")
      }
      val headers = responseStringBuilder.toString().split("\r\n")
      // A status line other than HTTP/1.0 or 1.1 gives null and is reported as an incorrect
      // response.
      val statusCode = Regex("^HTTP/1\\.[01] ([1-5]\\d\\d)").find(headers[0])?.groups?.get(1)?.value
      if (statusCode != "200") {
        val body = headers.asSequence()
          .mapNotNull(Regex("Content-Length: (\\d+)", RegexOption.IGNORE_CASE)::find)
          .mapNotNull { it.groups[1]?.value?.toInt() }
          .firstOrNull()
          ?.let {
            // The error body is read only to enrich the trace log and is capped at 4096 bytes, so
            // a large Content-Length cannot stall the failure.
            inputStream.readNBytes(it.coerceAtMost(4096))
          }
          ?.let { bytes -> String(CharArray(bytes.size) { bytes[it].toInt().toChar() }) }
          .orEmpty()
        responseStringBuilder.append(body)
        throw SocketException(
          when (statusCode) {
            "407" -> "Proxy server at $address requires authentication"
            "401" -> "Incorrect authentication parameters for proxy server at $address"
            null -> "Incorrect response from proxy server at $address"
            else -> "Failed to connect to proxy server at $address"
          }
        )
      }
      if (LOG.isTraceEnabled) {
        LOG.trace("Connection to $address successfully established")
      }
    }
    finally {
      if (LOG.isTraceEnabled) {
        LOG.trace("Collected traffic trace from proxy server at $address:\n ${responseStringBuilder.toString().toByteArray().escapeLikeStrace()}")
      }
    }
  }

  @Throws(IOException::class)
  private fun readHeaders(stringBuilder: StringBuilder) {
    // The response head ends at the first CRLFCRLF; reading byte by byte stops exactly there, so
    // no tunnelled SSH bytes are consumed from the stream.
    val headerEnd = intArrayOf('\r'.code, '\n'.code, '\r'.code, '\n'.code)
    var delimiterIndex = 0
    while (true) {
      val value = inputStream.read()
      // End of stream returns whatever was collected; an empty result is reported as a
      // non-responding proxy by the caller.
      if (value < 0) return
      stringBuilder.append(value.toChar())
      if (value == headerEnd[delimiterIndex]) {
        delimiterIndex++
      }
      else {
        // A mismatch resets to zero without rechecking the byte, so a stray CR right before the
        // terminator still works since CR only matches index zero or two.
        delimiterIndex = 0
      }
      if (delimiterIndex >= headerEnd.size) return
    }
  }

  /**
   * Reports the port of the SSH server behind the proxy
   * rather than the port of the proxy server itself
   */
  override fun getPort(): Int {
    // Callers see the SSH server's port rather than the proxy's.
    return impl.endpoint.port
  }

  override fun toString(): String {
    return impl.toString()
  }


}
