/*
 * Formats one header per call into the shared builder: name "Upgrade" with ["websocket"] appends
 * "\nUpgrade: websocket", and empty values append only the name.
 */
package com.intellij.httpClient.executor.websocket

internal class WebSocketClientRequestRequestHandlerHandshakePresentableInfoClosure1x1(
  private val builder: StringBuilder,
) : (String, List<String>) -> Unit {
  override fun invoke(name: String, values: List<String>) {
    builder.append("\n")
    builder.append(name)
    if (values.isNotEmpty()) {
      builder.append(": ")
      values.joinTo(builder)
    }
  }
}
