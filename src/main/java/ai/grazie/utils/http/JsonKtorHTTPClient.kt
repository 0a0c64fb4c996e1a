package ai.grazie.utils.http

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Sends JSON requests through a ktor [client] and hands the response to a block while it is open, so
 * its body can be read as a stream.
 */
class JsonKtorHTTPClient(val client: HttpClient) {
    suspend fun <T> get(
        url: String,
        headers: Map<String, List<String>> = emptyMap(),
        parameters: Map<String, List<String>> = emptyMap(),
        block: suspend (HttpResponse) -> T,
    ): T = client.prepareGet(url) { setup(headers, parameters) }.execute { block(it) }

    /**
     * A null [body] sends an empty request.
     */
    suspend fun <T> post(
        url: String,
        body: String?,
        headers: Map<String, List<String>> = emptyMap(),
        parameters: Map<String, List<String>> = emptyMap(),
        block: suspend (HttpResponse) -> T,
    ): T = client.preparePost(url) {
        setup(headers, parameters)
        if (body != null) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }.execute { block(it) }

    private fun HttpRequestBuilder.setup(headers: Map<String, List<String>>, parameters: Map<String, List<String>>) {
        headers.forEach { (key, values) -> values.forEach { header(key, it) } }
        parameters.forEach { (key, values) -> values.forEach { parameter(key, it) } }
    }
}
