/*
 * Base client that keeps the server URL, auth type, transport and JSON settings, and offers
 * helpers that turn an API object into a URL and send typed requests. Because the helpers are
 * inline with reified types, each call site gets its serializers at compile time.
 */
package ai.grazie.client.common.cloud

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.serializer

/**
 * Base of the service's endpoint clients: endpoints are addressed by their [API] below [serverUrl].
 */
open class SuspendableCloudClient(
    val serverUrl: String,
    val authType: AuthType?,
    val httpClient: SuspendableHTTPClient,
    val json: JSON,
) {
    fun url(api: API): String = api.url(serverUrl)

    /**
     * Posts with no body; json defaults to the client's own settings but can be overridden per
     * call.
     */
    suspend inline fun <reified Resp> sendAndGet(api: API, options: RequestOptions = RequestOptions(), json: JSON = this.json): Resp =
        httpClient.sendAndGet(url(api), serializer<Resp>(), options, json)

    suspend inline fun <reified Req, reified Resp> sendAndGet(
        api: API,
        request: Req,
        options: RequestOptions = RequestOptions(),
        json: JSON = this.json,
    ): Resp = httpClient.sendAndGet(url(api), request, serializer<Req>(), serializer<Resp>(), options, json)

    /**
     * Streams the data events of [api]'s answer to [request]; an error, cancellation or timeout event is
     * thrown to the collector.
     */
    inline fun <reified Req, reified Resp> receiveContinuousSSE(api: API, request: Req, options: RequestOptions = RequestOptions()): Flow<Resp> {
        // The request is encoded when this function runs, before the flow is collected; reconnect
        // is false, so a dropped stream is not reopened.
        val events = httpClient.receiveContinuousSSE(url(api), json.string(serializer<Req>(), request), options, false).map { it.data }
        val parsed = SuspendableCloudClientReceiveContinuousSSEInlinedReceiveContinuousSSEClosure(events, serializer<Resp>(), json)
        // Resp is reified, so the cast is checked for each element, and a mismatched element
        // throws ClassCastException during collection.
        return SuspendableCloudClientReceiveContinuousSSEInlinedReceiveContinuousSSEClosure2(parsed, ContinuousSSEEvent).map { it as Resp }
    }
}
