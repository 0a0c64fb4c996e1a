package com.intellij.httpClient.examples.server

import com.fasterxml.jackson.core.type.TypeReference

// The type a repeat message is read as.
internal class WebSocketClientHandlerGetMessageServerLambdaInlinedFromJsonClosure2x1 : TypeReference<WebSocketRepeatMessage>()
