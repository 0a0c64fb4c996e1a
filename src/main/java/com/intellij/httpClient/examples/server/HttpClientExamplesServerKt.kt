@file:JvmName("HttpClientExamplesServerKt")

package com.intellij.httpClient.examples.server

import com.fasterxml.jackson.core.JacksonException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager.Companion.EXAMPLES_PREFIX
import com.intellij.openapi.util.text.StringUtil
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.HttpHeaders
import org.jetbrains.io.webSocket.WebSocketClient

/**
 * T is reified so the TypeReference keeps generic arguments. onError returns Nothing, so it must
 * throw or return non-locally.
 */
private inline fun <reified T> ObjectMapper.fromJson(json: CharSequence, onError: (JacksonException) -> Nothing): T {
  try {
    return readValue(json.toString(), object : TypeReference<T>() {})
  }
  catch (e: JacksonException) {
    onError(e)
  }
}

private fun parseQuery(jsonBody: GraphQLRequest): GraphQLQuery? {
  // Removes literal two-character "\n" sequences rather than newline characters, then collapses
  // whitespace runs.
  val query = StringUtil.collapseWhiteSpace(jsonBody.query.replace("\\n", ""))
  return GraphQLParser(query).parseQuery()
}

/**
 * "$x" is looked up as "x" in variables, giving null if absent or if there are no variables.
 * "\"hi\"" becomes hi, and anything else is returned unchanged.
 */
private fun getValue(value: String, variables: Map<String, String?>?): String? {
  return when {
    value.startsWith("$") -> variables?.get(value.trimStart('$'))
    value.startsWith("\"") -> value.trim('"')
    else -> value
  }
}

/**
 * Only flat "text" and "by" fields are allowed. Any nested selection or other field yields null,
 * and an empty selection gives an empty map.
 */
private fun createComment(fieldBody: GraphQLBody, text: String, userName: String): Map<String, Any>? {
  val commentBody = mutableMapOf<String, Any>()
  for ((commentField, commentFieldBody) in fieldBody.fields) {
    if (commentFieldBody != null) return null
    when (commentField) {
      "text" -> commentBody["text"] = text
      "by" -> commentBody["by"] = userName
      else -> return null
    }
  }
  return commentBody
}

private fun WebSocketClient.send(message: String) {
  // Encodes the message as UTF-8 into a buffer taken from the client's own allocator.
  send(byteBufAllocator.buffer().also {
    it.writeCharSequence(message, Charsets.UTF_8)
  })
}

private const val WEB_SOCKET_PREFIX = "$EXAMPLES_PREFIX/ws"
private const val GRAPH_QL_HTTP_PREFIX = "$EXAMPLES_PREFIX/graphql"
private const val GRAPH_QL_WS_PREFIX = "$EXAMPLES_PREFIX/graphql-ws"

private const val MALFORMED_JSON_ERROR = """{"error": "malformed JSON"}"""
private const val MALFORMED_GRAPHQL_REQUEST_ERROR = """{"error": "malformed GraphQL request"}"""

private const val SCHEME = """
type Query {
    getUser(userName: String): User
    getCommentsWith(text: String): [Comment]
}

type Mutation {
    newComment(userName: String, text: String): Comment
}

type Subscription {
    newComments : Comment
}

type User {
    name: String,
    comments: [Comment]
}

type Comment {
    text: String,
    by: String
}
"""

private fun contentType(type: String): HttpHeaders = DefaultHttpHeaders().set("content-type", type)
