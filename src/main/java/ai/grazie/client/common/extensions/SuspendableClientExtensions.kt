/*
 * Transport helpers that encode a request with its serializer, post it, and decode the answer body
 * with the response serializer, plus a streaming variant for continuous server-sent events. A
 * response with no content is handed to the parser as an empty string rather than skipped.
 */
package ai.grazie.client.common.extensions

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer

/**
 * POSTs no body and decodes the answer with [responseSerializer].
 */
suspend fun <Resp> SuspendableHTTPClient.sendAndGet(
    url: String,
    responseSerializer: KSerializer<Resp>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
): Resp = json.parse(responseSerializer, send(url, null, options).content ?: "")

/**
 * The same JSON settings both encode the request and decode the response; status errors come from
 * send before any parsing.
 */
suspend fun <Req, Resp> SuspendableHTTPClient.sendAndGet(
    url: String,
    request: Req,
    requestSerializer: KSerializer<Req>,
    responseSerializer: KSerializer<Resp>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
): Resp = json.parse(responseSerializer, send(url, json.string(requestSerializer, request), options).content ?: "")

/**
 * Streams the continuous events of the answer: data events come out, exception events are thrown.
 */
@Suppress("UNCHECKED_CAST")
fun <Req, Resp : Data> SuspendableHTTPClient.receiveContinuousSSE(
    url: String,
    request: Req,
    requestSerializer: KSerializer<Req>,
    responseSerializer: KSerializer<Resp>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
): Flow<Resp> {
    val events = receiveContinuousSSE(url, json.string(requestSerializer, request), options, false)
    // Both casts are unchecked: generics are erased at run time, so neither the serializer nor the
    // final flow is verified against Resp here.
    val parsed = SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure2(
        SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure(events),
        responseSerializer as KSerializer<ContinuousSSEEvent>,
        json,
    )
    return SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure3(parsed, ContinuousSSEEvent) as Flow<Resp>
}
