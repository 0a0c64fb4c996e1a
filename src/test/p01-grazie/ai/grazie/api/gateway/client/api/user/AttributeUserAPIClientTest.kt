/*
 * Covers user attributes three ways: a client storing and reading a typed value through a gateway
 * stub, proxies reading typed values with defaults from an attribute set, and serialization of
 * storage events. In the gateway test, store answers with the stored keys and get answers with
 * values that carry a modified timestamp. The proxy test needs no server, since proxies work on
 * attribute sets directly.
 */
package ai.grazie.api.gateway.client.api.user

import ai.grazie.GatewayServer
import ai.grazie.model.cloud.AuthType
import ai.grazie.user.cfg.model.proxy.AttributeCustomProxyWithDefault
import ai.grazie.user.cfg.model.proxy.AttributeIntProxyWithDefault
import ai.grazie.user.cfg.model.proxy.AttributeProxyWithDefault
import ai.grazie.user.storage.events.UserAttributeEvent
import ai.grazie.user.storage.events.UserStorageEvent
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class AttributeUserAPIClientTest {
    private val theme = Attributes.Key.Text("ui.theme")

    @Test
    fun `a typed value is stored and read back through the gateway`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/user/attribute/store", """{"keys":[{"type":"text","fqdn":"ui.theme"}]}""")
            server.json("/user/attribute/get", """{"attributes":[{"key":{"type":"text","fqdn":"ui.theme"},"value":{"type":"text","value":"dark","modified":5}}]}""")
            val client = AttributeUserAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            assertEquals(theme, client.store(theme, Attributes.Value.Text("dark")))
            assertEquals(Attributes.Value.Text("dark", Timestamp(5)), client.get(theme))
            // The stub only returns a text key named "ui.theme". Asking for a Long key with the
            // same name gives null, so the key type takes part in matching, not only the name.
            assertNull(client.get(Attributes.Key.Long("ui.theme")))
            // The stored value goes out without a modified time; only the reply carries one (5).
            assertEquals("""{"attributes":[{"key":{"type":"text","fqdn":"ui.theme"},"value":{"type":"text","value":"dark"}}]}""", server.requests[0].body)
        }
    }

    @Test
    fun `proxies read typed values with defaults and write new attribute sets`() {
        // An int proxy over a Double key. The default 12 is returned while the key is absent.
        val size = AttributeIntProxyWithDefault(Attributes.Key.Double("ui.size"), 12)
        val tags = AttributeCustomProxyWithDefault(Attributes.Key.Json("ui.tags"), listOf("none"), ListSerializer(String.serializer()))
        val name = AttributeProxyWithDefault(Attributes.Key.Text("ui.name"), "anon")

        assertEquals(12, size.get(Attributes.empty))
        // 2.9 read through the int proxy gives 2, so the double is truncated toward zero, not
        // rounded.
        assertEquals(2, size.get(Attributes.empty.put(size.key, Attributes.Value.Double(2.9))))
        // set returns the new attribute set, and the list is written as JSON with the given
        // serializer and read back through it.
        assertEquals(listOf("a", "b"), tags.get(tags.set(listOf("a", "b"), Attributes.empty)))
        assertEquals(listOf("none"), tags.get(Attributes.empty))
        val named = name.set("Ann", Attributes.empty)
        assertEquals("Ann", name.get(named))
        assertEquals("anon", name.get(Attributes.empty))
        // A value written through set carries no time, so time gives null.
        assertNull(name.time(named))
    }

    @Test
    fun `attribute events are written with their class name`() {
        val event: UserStorageEvent = UserAttributeEvent.Deleted(theme)
        val text = JSON.Default.string(UserStorageEvent.serializer(), event)

        // Text written with the base event serializer parses back both through the base serializer
        // and through the attribute event serializer.
        assertEquals(event, JSON.Default.parse(UserStorageEvent.serializer(), text))
        assertEquals(event, JSON.Default.parse(UserAttributeEvent.serializer(), text))
    }
}
