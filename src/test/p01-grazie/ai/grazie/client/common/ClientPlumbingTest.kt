/*
 * Exercises plumbing shared by the API clients: retries with back-off, request options, header and
 * query collections, mapping of error statuses, server-sent events, IPv6 parsing, JSON object
 * checks, and serializer-wrapped subscriptions. Most HTTP cases run against a local gateway stub.
 * Each such case makes its call first and then inspects the requests the stub recorded.
 */
package ai.grazie.client.common

import ai.grazie.GatewayServer
import ai.grazie.client.common.model.HeaderCollection
import ai.grazie.client.common.model.QueryParameterCollection
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.common.model.of
import ai.grazie.client.common.model.toMap
import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.client.common.retry.withRetry
import ai.grazie.client.common.subscription.AsyncSubscriptionClient
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.ip.IPv6Address
import ai.grazie.model.cloud.sse.ServerSentEvent
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.utils.http.JsonKtorHTTPClient
import ai.grazie.utils.json.JSON
import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import ai.grazie.utils.json.JSONObject
import ai.grazie.utils.mpp.UUID
import ai.grazie.utils.mpp.time.Duration
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.builtins.serializer
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.IOException

class ClientPlumbingTest {
    @Test
    fun `retries wait the strategy's delay and stop at the total or a refused error`() = runTest {
        val client = GrazieKtorHTTPClient(JsonKtorHTTPClient(HttpClient(Java)))
        var calls = 0
        // withRetry takes the total number of attempts, a delay strategy, and a predicate that
        // decides whether an error may be retried. Here the first two calls throw IOException and
        // the third returns "up".
        val result = client.withRetry(3, ClientRetryStrategy.constant(Duration.millis(100)), { it is IOException }) {
            if (++calls < 3) throw IOException("down")
            "up"
        }
        assertEquals("up", result)
        // runTest uses virtual time, so two waits of 100 ms read as 200 without real sleeping. No
        // wait follows the successful third attempt.
        assertEquals(200, currentTime)

        calls = 0
        // With a total of 2 the block runs twice, and the last IOException is rethrown to the
        // caller.
        assertThrows<IOException> { runBlocking { client.withRetry(2, ClientRetryStrategy.constant(Duration.millis(1)), { true }) { calls++; throw IOException() } } }
        assertEquals(2, calls)
        calls = 0
        // error("bug") throws IllegalStateException, which the predicate refuses. It escapes after
        // one call even though 5 attempts are allowed.
        assertThrows<IllegalStateException> { runBlocking { client.withRetry(5, ClientRetryStrategy.constant(Duration.millis(1)), { it is IOException }) { calls++; error("bug") } } }
        assertEquals(1, calls)
    }

    @Test
    fun `exponential back-off doubles up to its cap`() {
        val strategy = ClientRetryStrategy.exponential(Duration.millis(100), randomization = Duration.millis(0), max = Duration.millis(500))
        // Base 100 ms doubles per attempt. Attempt 1 gives 200 and attempt 2 gives 400; attempt 3
        // would give 800 but is capped at 500.
        assertEquals(listOf(200L, 400L, 500L), (1..3).map { strategy.delay(it).millis })
        val jittered = ClientRetryStrategy.exponential(Duration.millis(100)).delay(3).millis
        // With the default randomization, attempt 3 lands between 800 and 1000 ms, that is, up to
        // 200 ms above the unjittered 800.
        assertTrue(jittered in 800..1000, "$jittered")
    }

    @Test
    fun `request options send their headers and query parameters`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/echo", "{}")
            // Adding the same name twice keeps both values, in the order added.
            val query = QueryParameterCollection().apply { add("Page", "2"); add("Page", "3") }
            val response = server.httpClient().get("${server.url}/echo", RequestOptions(HeaderCollection.of("X-Trace" to listOf("t1")), query))

            assertEquals(200, response.status)
            assertEquals(listOf("application/json"), response.headers.get("content-type"))
            val request = server.requests.single()
            assertEquals(listOf("t1"), request.headers["x-trace"])
            // Names keep their letter case on the wire, and repeated names become repeated pairs.
            assertEquals("/echo?Page=2&Page=3", request.path)
            // Lookup ignores case by default, so "page" finds "Page". With caseSensitive = true
            // the same lookup gives null.
            assertArrayEquals(arrayOf("2", "3"), query.get("page"))
            assertNull(query.get("page", caseSensitive = true))
        }
    }

    @Test
    fun `a header set again in another letter case replaces the first`() {
        val headers = HeaderCollection.of("authorization" to listOf("Bearer old"))
        // Setting a header in another letter case replaces the earlier entry instead of adding a
        // second one. toMap then shows the latest spelling.
        headers.set("Authorization", listOf("Bearer new"))
        assertEquals(listOf("Bearer new"), headers.get("authorization"))
        assertEquals(mapOf("Authorization" to listOf("Bearer new")), headers.toMap())
    }

    @Test
    fun `an error status is thrown with its code and the server's text`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/big", "too large", status = 413)
            server.json("/odd", "teapot", status = 418)
            val client = server.httpClient()

            // A 413 maps to ContentTooLarge, with the response body as its message. A code without
            // its own class, such as 418, maps to Other, which keeps the status.
            assertEquals("too large", assertThrows<HTTPStatusException.ContentTooLarge> { runBlocking { client.send("${server.url}/big", "{}") } }.message)
            assertEquals(418, assertThrows<HTTPStatusException.Other> { runBlocking { client.send("${server.url}/odd", null) } }.status)
        }
    }

    @Test
    fun `server-sent events are split at blank lines and their data lines joined`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse("/events", "one", "two\ndata: more")
            val events = server.httpClient().receiveContinuousSSE("${server.url}/events", "{}").toList()

            assertEquals(listOf(ServerSentEvent("one"), ServerSentEvent("two\nmore")), events)
        }
    }

    @Test
    fun `IPv6 addresses are checked, parsed and shown in full`() {
        // display writes all eight groups as four hex digits each, filling the "::" gap with zero
        // groups.
        assertEquals("0000:0000:0000:0000:0000:0000:0000:0001", IPv6Address.parse("::1").display)
        assertEquals("2001:0db8:0000:0000:0000:ff00:0042:8329", IPv6Address.parse("2001:db8:0:0:0:ff00:42:8329").display)
        // check returns false for this "::" form, even though parse accepts "::1" above.
        assertFalse(IPv6Address.check("2001:db8::1"))
        // A non-hex group makes parseOrNull return null. parse instead throws
        // IllegalStateException for text it cannot read.
        assertNull(IPv6Address.parseOrNull("1:2:3:4:5:6:7:g"))
        assertThrows<IllegalStateException> { IPv6Address.parse("nonsense") }
        // "localhost" parses to the same value as the loopback address ::1.
        assertEquals(IPv6Address.parse("::1"), IPv6Address.parse("localhost"))
    }

    @Test
    fun `JSON objects are checked on creation`() {
        assertEquals("""{"a":1}""", JSONObject("""{"a":1}""").content)
        // Only JSON objects are accepted. A top-level array or truncated text throws
        // IllegalArgumentException at construction.
        assertThrows<IllegalArgumentException> { JSONObject("[1]") }
        assertThrows<IllegalArgumentException> { JSONObject("{") }
    }

    @Test
    fun `a subscription with a serializer hands parsed entities on`(): Unit = runBlocking {
        // A raw subscription that delivers two strings inside subscribe, before returning, and
        // then returns a fixed session.
        val raw = object : AsyncSubscriptionClient<String> {
            val session = AsyncSubscriptionClient.Session(UUID.random())
            override suspend fun subscribe(onEntity: suspend (String) -> Unit): AsyncSubscriptionClient.Session {
                onEntity("41")
                onEntity("1")
                return session
            }
            override suspend fun unsubscribe(session: AsyncSubscriptionClient.Session) = Unit
        }
        var sum = 0
        // WithSerializer parses each raw string as an Int before calling the handler, so "41" and
        // "1" add up to 42. The raw client's session is passed back unchanged.
        val session = AsyncSubscriptionClient.WithSerializer(raw, Int.serializer(), JSON.Default).subscribe { sum += it }

        assertEquals(42, sum)
        assertEquals(raw.session, session)
    }
}
