/*
 * Serves an example GraphQL API over HTTP and over WebSocket, backed by an in-memory list of
 * comments. Each request's JSON is read into a GraphQLRequest, its query text is flattened and
 * given to GraphQLParser, and execute runs the parsed query or mutation against the shared list.
 * Each result is shaped from the query's field selection. The HTTP handler answers once per POST.
 * The WebSocket handler speaks the graphql-ws messages and keeps one coroutine job per client and
 * operation id, cancelled on stop, complete or disconnect.
 */
@file:JvmName("HttpClientExamplesServerKt")

package com.intellij.httpClient.examples.server

import com.fasterxml.jackson.core.JacksonException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager.Companion.EXAMPLES_PREFIX
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.openapi.util.text.StringUtil
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.EmptyHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.send
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler

/**
 * The TypeReference is built from the reified T, so generic targets such as Map<String, Any?> keep
 * their type arguments. onError returns Nothing, so each caller must leave its own scope inside
 * it.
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
  // Literal two-character \n sequences are removed, and runs of whitespace are collapsed, so the
  // parser sees single spaces between tokens.
  val query = StringUtil.collapseWhiteSpace(jsonBody.query.replace("\\n", ""))
  return GraphQLParser(query).parseQuery()
}

/**
 * "$id" resolves to variables["id"], which is null when either is missing. "\"hi\"" becomes hi,
 * and any other value, such as 42, is returned as written.
 */
private fun getValue(value: String, variables: Map<String, String?>?): String? {
  return when {
    value.startsWith("$") -> variables?.get(value.trimStart('$'))
    value.startsWith("\"") -> value.trim('"')
    else -> value
  }
}

/**
 * Each selected field must be a leaf named "text" or "by"; a nested selection or any other field
 * gives null. The map keeps the order of the selection, and an empty selection gives an empty map.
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

internal fun WebSocketClient.send(message: String) {
  // Encodes the message as UTF-8 into a buffer from the client's own allocator before sending it.
  send(byteBufAllocator.buffer().also {
    it.writeCharSequence(message, Charsets.UTF_8)
  })
}

private const val WEB_SOCKET_PREFIX = "$EXAMPLES_PREFIX/ws"
private const val GRAPH_QL_HTTP_PREFIX = "$EXAMPLES_PREFIX/graphql"
/**
 * This prefix also starts with GRAPH_QL_HTTP_PREFIX, which is why handler order matters in the
 * dispatcher.
 */
private const val GRAPH_QL_WS_PREFIX = "$EXAMPLES_PREFIX/graphql-ws"

private const val MALFORMED_JSON_ERROR = """{"error": "malformed JSON"}"""
private const val MALFORMED_GRAPHQL_REQUEST_ERROR = """{"error": "malformed GraphQL request"}"""

/**
 * The GET reply text; execute answers only the calls declared here.
 */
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

/** The body of a GraphQL request over HTTP, and the payload of a WebSocket subscribe message. */
internal data class GraphQLRequest(val query: String, val variables: Map<String, String?>? = null)

/** A comment of [createComment]'s shape, for a selection of "text" and "by". */
@JvmName("createCommentOf")
internal fun GraphQLBody.createComment(text: String, userName: String): Map<String, Any>? = createComment(this, text, userName)

/** The comments posted to the example server, oldest first: text to user name. */
private val comments = CopyOnWriteArrayList<Pair<String, String>>()

/**
 * The Kotlin module lets Jackson build GraphQLRequest through its constructor and use the default
 * for a missing variables field.
 */
private val mapper = ObjectMapper().registerKotlinModule()

/**
 * Runs a query or mutation of [SCHEME] over the posted comments; null when the call, its arguments or its selection do not fit
 * the scheme.
 */
private fun execute(query: GraphQLQuery, variables: Map<String, String?>?): Map<String, Any?>? {
  val call = query.call
  // An argument whose variable is not supplied becomes null, so the branches below treat it like a
  // missing argument.
  val params = call.params.mapValues { getValue(it.value, variables) }
  // Every supported call needs a selection set.
  val body = call.body ?: return null
  val result: Any = when {
    query.operation == GraphQLQuery.Operation.MUTATION && call.name == "newComment" -> {
      val text = params["text"] ?: return null
      val userName = params["userName"] ?: return null
      val comment = createComment(body, text, userName) ?: return null
      // The comment is stored only after its selection has been validated, so a bad mutation
      // leaves the list unchanged.
      comments += text to userName
      comment
    }
    query.operation == GraphQLQuery.Operation.QUERY && call.name == "getCommentsWith" -> {
      // A missing text becomes "", which every comment contains, so all comments are returned.
      val text = params["text"] ?: ""
      // map is inline, so this return leaves execute with null as soon as any comment fails the
      // selection.
      comments.filter { it.first.contains(text) }.map { createComment(body, it.first, it.second) ?: return null }
    }
    query.operation == GraphQLQuery.Operation.QUERY && call.name == "getUser" -> {
      val userName = params["userName"] ?: return null
      val user = mutableMapOf<String, Any>()
      for ((field, fieldBody) in body.fields) {
        when {
          field == "name" && fieldBody == null -> user["name"] = userName
          // Nested comments are only those whose second element, the author, equals the requested
          // user name.
          field == "comments" && fieldBody != null ->
            user["comments"] = comments.filter { it.second == userName }.map { createComment(fieldBody, it.first, it.second) ?: return null }
          else -> return null
        }
      }
      user
    }
    else -> return null
  }
  // The result is keyed by the call name, e.g. {"getUser": {"name": "u1"}}.
  return mapOf(call.name to result)
}

/**
 * GraphQL over HTTP: a GET answers the scheme, a POST of a [GraphQLRequest] answers `{"data": ...}` or an error.
 */
internal class GraphQLClientHttpHandler : HttpRequestHandler() {
  override fun isSupported(request: FullHttpRequest): Boolean = request.uri().startsWith(GRAPH_QL_HTTP_PREFIX)

  override fun isAccessible(request: HttpRequest): Boolean {
    return super.isAccessible(request) && HttpClientExampleServerManager.getInstance().isRequestScheduled()
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    // A GET anywhere under the prefix returns the scheme, whatever the rest of the request holds.
    if (request.method() == HttpMethod.GET) {
      respond(context, request, HttpResponseStatus.OK, SCHEME.trim(), contentType("text/plain"))
      return true
    }
    // On bad JSON the error lambda replies 400 and returns from process, which satisfies
    // fromJson's Nothing type.
    val jsonBody = mapper.fromJson<GraphQLRequest>(request.content().toString(Charsets.UTF_8)) {
      respond(context, request, HttpResponseStatus.BAD_REQUEST, MALFORMED_JSON_ERROR, contentType("application/json"))
      return true
    }
    val query = parseQuery(jsonBody)
    // Subscriptions are refused over HTTP. A parse failure and an execute failure both end up as
    // null and get the same 400 reply.
    val data = query?.takeIf { it.operation != GraphQLQuery.Operation.SUBSCRIPTION }?.let { execute(it, jsonBody.variables) }
    if (data == null) {
      respond(context, request, HttpResponseStatus.BAD_REQUEST, MALFORMED_GRAPHQL_REQUEST_ERROR, contentType("application/json"))
      return true
    }
    respond(context, request, HttpResponseStatus.OK, mapper.writeValueAsString(mapOf("data" to data)), contentType("application/json"))
    return true
  }

  private fun respond(context: ChannelHandlerContext, request: FullHttpRequest, status: HttpResponseStatus, text: String, headers: HttpHeaders) {
    val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.copiedBuffer(text, Charsets.UTF_8), headers, EmptyHttpHeaders.INSTANCE)
    response.send(context.channel(), request)
  }
}

/**
 * GraphQL over WebSocket (graphql-ws, and the older subscriptions-transport-ws message names): queries and mutations answer
 * once, the `newComments` subscription sends a comment every second until the client stops it.
 */
internal class GraphQLClientWebSocketHandler : WebSocketHandshakeHandler() {
  /**
   * A SupervisorJob keeps one failing subscription from cancelling the others.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  /**
   * Keyed by client and operation id, so the same id on two clients gives two separate jobs.
   */
  private val subscriptions = ConcurrentHashMap<Pair<Client, String>, Job>()

  override fun isSupported(request: FullHttpRequest): Boolean {
    return super.isSupported(request) && request.uri().startsWith(GRAPH_QL_WS_PREFIX)
  }

  override fun isAccessible(request: HttpRequest): Boolean {
    return super.isAccessible(request) && HttpClientExampleServerManager.getInstance().isRequestScheduled()
  }

  override fun disconnected(client: Client) {
    // filter copies the matching keys first, so removal does not run while iterating the live key
    // set.
    subscriptions.keys.filter { it.first == client }.forEach { subscriptions.remove(it)?.cancel() }
  }

  override fun getMessageServer(): MessageServer = MessageServer { client: Client, message: CharSequence ->
    if (client !is WebSocketClient) return@MessageServer
    val json = mapper.fromJson<Map<String, Any?>>(message) {
      client.send(MALFORMED_JSON_ERROR)
      return@MessageServer
    }
    // A missing id becomes "", and every reply for that message echoes it.
    val id = json["id"]?.toString() ?: ""
    // The older message names get "data" instead of "next" in replies.
    val legacy = json["type"] == "start" || json["type"] == "stop"
    when (json["type"]) {
      "connection_init" -> client.send("""{"type": "connection_ack"}""")
      "ping" -> client.send("""{"type": "pong"}""")
      "complete", "stop" -> subscriptions.remove(client to id)?.cancel()
      "subscribe", "start" -> {
        // convertValue throws IllegalArgumentException when the payload does not fit
        // GraphQLRequest; a null payload then leads to the error reply.
        val payload: GraphQLRequest? = try {
          mapper.convertValue(json["payload"], GraphQLRequest::class.java)
        }
        catch (e: IllegalArgumentException) {
          null
        }
        val query = payload?.let { parseQuery(it) }
        fun next(data: Map<String, Any?>) =
          client.send(mapper.writeValueAsString(mapOf("type" to if (legacy) "data" else "next", "id" to id, "payload" to mapOf("data" to data))))
        // Other subscriptions fall through to execute, which returns null for them and so produces
        // an error reply.
        if (query?.operation == GraphQLQuery.Operation.SUBSCRIPTION && query.call.name == "newComments" && query.call.body != null) {
          // put returns the job already running under the same client and id, and that job is
          // cancelled so only the newest one runs.
          subscriptions.put(client to id, scope.launch {
            flow(NewCommentsFunctionCallClosure(query.call.body)).collect { next(mapOf("newComments" to it)) }
          })?.cancel()
          return@MessageServer
        }
        val data = query?.let { execute(it, payload?.variables) }
        if (data == null) {
          // The error payload is a list holding the parsed error object, not a raw string.
          client.send(mapper.writeValueAsString(mapOf("type" to "error", "id" to id, "payload" to listOf(mapper.readValue(MALFORMED_GRAPHQL_REQUEST_ERROR, Map::class.java)))))
          return@MessageServer
        }
        next(data)
        // Queries and mutations send a single result, then complete the operation.
        client.send(mapper.writeValueAsString(mapOf("type" to "complete", "id" to id)))
      }
    }
  }
}
