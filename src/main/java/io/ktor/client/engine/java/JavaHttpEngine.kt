package io.ktor.client.engine.java

import io.ktor.client.engine.HttpClientEngineBase
import io.ktor.client.engine.HttpClientEngineCapability
import io.ktor.client.engine.callContext
import io.ktor.client.engine.mergeHeaders
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeoutCapability
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.http.toURI
import io.ktor.utils.io.InternalAPI
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.jvm.javaio.toByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.HttpTimeoutException
import java.time.Duration

/**
 * Ktor engine over the JDK's java.net.http client: plain HTTP requests, the response body streamed as
 * it arrives, and the request timeout of HttpTimeout.
 */
@OptIn(InternalAPI::class)
public class JavaHttpEngine(override val config: JavaHttpConfig) : HttpClientEngineBase("ktor-java") {
    override val supportedCapabilities: Set<HttpClientEngineCapability<*>> = setOf(HttpTimeoutCapability)

    private val httpClient: HttpClient by lazy {
        HttpClient.newBuilder()
            .version(config.protocolVersion)
            .followRedirects(HttpClient.Redirect.NEVER)
            .apply(config.config)
            .build()
    }

    override suspend fun execute(data: HttpRequestData): HttpResponseData {
        val callContext = callContext()
        val request = HttpRequest.newBuilder(data.url.toURI())
        data.getCapabilityOrNull(HttpTimeoutCapability)?.requestTimeoutMillis?.let { request.timeout(Duration.ofMillis(it)) }
        mergeHeaders(data.headers, data.body) { key, value ->
            if (key.lowercase() !in RESTRICTED_HEADERS) request.header(key, value)
        }
        request.method(data.method.value, bodyPublisher(data.body, CoroutineScope(callContext)))

        val requestTime = GMTDate()
        val response = try {
            httpClient.sendAsync(request.build(), HttpResponse.BodyHandlers.ofInputStream()).await()
        } catch (e: HttpTimeoutException) {
            throw HttpRequestTimeoutException(data.url.toString(), data.getCapabilityOrNull(HttpTimeoutCapability)?.requestTimeoutMillis, e)
        }
        val headers = Headers.build {
            response.headers().map().forEach { (key, values) -> if (!key.startsWith(":")) appendAll(key, values) }
        }
        val version = if (response.version() == HttpClient.Version.HTTP_2) HttpProtocolVersion.HTTP_2_0 else HttpProtocolVersion.HTTP_1_1
        val body = response.body().toByteReadChannel(callContext + Dispatchers.IO)
        return HttpResponseData(HttpStatusCode.fromValue(response.statusCode()), requestTime, headers, version, body, callContext)
    }

    private fun bodyPublisher(body: OutgoingContent, scope: CoroutineScope): HttpRequest.BodyPublisher = when (body) {
        is OutgoingContent.NoContent -> HttpRequest.BodyPublishers.noBody()
        is OutgoingContent.ByteArrayContent -> HttpRequest.BodyPublishers.ofByteArray(body.bytes())
        is OutgoingContent.ReadChannelContent -> HttpRequest.BodyPublishers.ofInputStream { body.readFrom().toInputStream() }
        is OutgoingContent.WriteChannelContent -> HttpRequest.BodyPublishers.ofInputStream {
            val channel = ByteChannel()
            scope.launch(Dispatchers.IO) {
                try {
                    body.writeTo(channel)
                } finally {
                    channel.flushAndClose()
                }
            }
            channel.toInputStream()
        }
        is OutgoingContent.ProtocolUpgrade -> throw UnsupportedOperationException("Protocol upgrade is not supported by the Java engine")
        is OutgoingContent.ContentWrapper -> bodyPublisher(body.delegate(), scope)
    }

    private companion object {
        // The JDK client sets these itself and refuses them from callers.
        val RESTRICTED_HEADERS = setOf("connection", "content-length", "expect", "host", "upgrade")
    }
}
