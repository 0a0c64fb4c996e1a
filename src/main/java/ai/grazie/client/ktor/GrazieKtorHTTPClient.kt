/*
 * Adapts the ktor-based JSON client to the transport interface. get and send check the status,
 * then copy headers and body into a Response. receiveContinuousSSE posts with an event-stream
 * Accept header and parses the body line by line into ServerSentEvent objects, emitting each event
 * as soon as it is complete. Request options become plain maps for the underlying client.
 */
package ai.grazie.client.ktor

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.HeaderCollection
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.common.model.toMap
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.ServerSentEvent
import ai.grazie.utils.http.JsonKtorHTTPClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import java.io.IOException

/**
 * [SuspendableHTTPClient] over ktor; an answer with a status other than 2xx is thrown as [HTTPStatusException].
 */
public class GrazieKtorHTTPClient(private val client: JsonKtorHTTPClient) : SuspendableHTTPClient {
    override suspend fun get(url: String, options: RequestOptions): SuspendableHTTPClient.Response =
        client.get(url, options.headers.toMap(), options.parameters()) { it.toResponse() }

    override suspend fun send(url: String, body: String?, options: RequestOptions): SuspendableHTTPClient.Response =
        client.post(url, body, options.headers.toMap(), options.parameters()) { it.toResponse() }

    /**
     * Cold: each collection sends a new POST.
     */
    override fun receiveContinuousSSE(url: String, body: String, options: RequestOptions, reconnect: Boolean): Flow<ServerSentEvent> = flow {
        while (true) {
            try {
                // Map plus replaces an Accept entry only when its key matches exactly; an options
                // header spelled accept is kept alongside it.
                client.post(url, body, options.headers.toMap() + ("Accept" to listOf("text/event-stream")), options.parameters()) { response ->
                    response.checkStatus()
                    readEvents(response, this)
                }
                // A stream that ends normally completes the flow; only an IOException can lead to
                // another attempt.
                return@flow
            } catch (e: IOException) {
                // With reconnect set, each IOException starts the same POST again at once, with no
                // limit on attempts.
                if (!reconnect) throw e
            }
        }
    }

    /**
     * Reads the "data:" lines of each event; a blank line ends an event. Events without data are skipped.
     */
    private suspend fun readEvents(response: HttpResponse, collector: FlowCollector<ServerSentEvent>) {
        val channel = response.bodyAsChannel()
        val data = mutableListOf<String>()
        var event: String? = null
        // id is not reset at a blank line, so after an id: 7 line, later events keep id 7 until a
        // new id line arrives.
        var id: String? = null
        var retry: Long? = null
        while (true) {
            val line = channel.readUTF8Line()
            // readUTF8Line gives null at end of stream; both that and an empty line close the
            // pending event.
            if (line.isNullOrEmpty()) {
                // The lines data: a and data: b become one event whose data is a, a newline, then
                // b.
                if (data.isNotEmpty()) collector.emit(ServerSentEvent(data.joinToString("\n"), event, id, retry))
                data.clear()
                event = null
                retry = null
                if (line == null) return
                continue
            }
            if (line.startsWith(":")) continue
            val field = line.substringBefore(":")
            // A line without a colon, such as data alone, gets an empty value, so it still adds an
            // empty data line.
            val value = line.substringAfter(":", "").removePrefix(" ")
            when (field) {
                "data" -> data.add(value)
                "event" -> event = value
                "id" -> id = value
                "retry" -> retry = value.toLongOrNull()
            }
        }
    }

    private suspend fun HttpResponse.checkStatus() {
        // A 204 passes; a 304 or 404 throws, with the response body text passed along.
        if (status.value !in 200..299) throw HTTPStatusException.of(status.value, bodyAsText())
    }

    private suspend fun HttpResponse.toResponse(): SuspendableHTTPClient.Response {
        checkStatus()
        val headers = HeaderCollection.empty()
        this.headers.names().forEach { name -> this.headers.getAll(name)?.let { headers.set(name, it) } }
        return SuspendableHTTPClient.Response(status.value, headers, bodyAsText())
    }

    private fun RequestOptions.parameters(): Map<String, List<String>> =
        queryParameters.keys.associateWith { queryParameters.get(it, caseSensitive = true)!!.toList() }
}
