package com.intellij.httpClient.examples.server

/**
 * A message to the WebSocket repeat endpoint: the text to send back and how many times (once when absent).
 */
internal data class WebSocketRepeatMessage(val message: String, val repeat: Int? = null)
