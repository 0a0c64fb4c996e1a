package ai.grazie.client.common

import ai.grazie.client.common.model.HeaderCollection
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * The HTTP transport of the service clients. A response with an error status is thrown as
 * [ai.grazie.model.cloud.exceptions.HTTPStatusException].
 */
interface SuspendableHTTPClient {
    data class Response(val status: Int, val headers: HeaderCollection, val content: String?)

    suspend fun get(url: String, options: RequestOptions = RequestOptions()): Response

    /**
     * POSTs [body] as JSON; a null body sends an empty request.
     */
    suspend fun send(url: String, body: String?, options: RequestOptions = RequestOptions()): Response

    /**
     * POSTs [body] as JSON and streams the server-sent events of the answer. Nothing is sent until the
     * flow is collected; [reconnect] asks to open the stream again after the connection drops.
     */
    fun receiveContinuousSSE(url: String, body: String, options: RequestOptions = RequestOptions(), reconnect: Boolean = false): Flow<ServerSentEvent>

    /**
     * Sends every request of [baseHTTPClient] with the token of [authData] as a bearer token, the
     * original tokens when present, and the agent as JSON.
     */
    class WithV5(override val baseHTTPClient: SuspendableHTTPClient, private val authData: AuthData) : SuspendableWithCloudAuth {
        override suspend fun get(url: String, options: RequestOptions): Response = baseHTTPClient.get(url, withAuth(options))

        override suspend fun send(url: String, body: String?, options: RequestOptions): Response = baseHTTPClient.send(url, body, withAuth(options))

        override fun receiveContinuousSSE(url: String, body: String, options: RequestOptions, reconnect: Boolean): Flow<ServerSentEvent> =
            baseHTTPClient.receiveContinuousSSE(url, body, withAuth(options), reconnect)

        private fun withAuth(options: RequestOptions): RequestOptions {
            val headers = HeaderCollection.empty()
            options.headers.keys.forEach { headers.set(it, options.headers.get(it)!!) }
            headers.set("Authorization", listOf("Bearer ${authData.token}"))
            authData.originalUserToken?.let { headers.set("Grazie-Original-User-JWT", listOf(it)) }
            authData.originalServiceToken?.let { headers.set("Grazie-Original-Service-JWT", listOf(it)) }
            headers.set("Grazie-Agent", listOf(Json.encodeToString(serializer(), authData.grazieAgent)))
            return RequestOptions(headers, options.queryParameters)
        }
    }
}
