/*
 * Holds one text badge for each common HTTP method and for the GraphQL, gRPC and WebSocket request
 * kinds. Each badge is built once from its color and label, and the WebSocket one uses the short
 * label "WS".
 */
package com.intellij.httpClient.http.request.structure

import javax.swing.Icon

object HttpMethodIcons {
  internal val DELETE_ICON: Icon = generateIcon(DELETE_ICON_COLOR, "DELETE")
  internal val GET_ICON: Icon = generateIcon(GET_ICON_COLOR, "GET")
  internal val POST_ICON: Icon = generateIcon(POST_ICON_COLOR, "POST")
  internal val PUT_ICON: Icon = generateIcon(PUT_ICON_COLOR, "PUT")
  internal val GRAPHQL_ICON: Icon = generateIcon(GRAPHQL_ICON_COLOR, "GRAPHQL")
  internal val GRPC_ICON: Icon = generateIcon(GRPC_ICON_COLOR, "GRPC")
  internal val WEBSOCKET_ICON: Icon = generateIcon(WEBSOCKET_ICON_COLOR, "WS")
}
