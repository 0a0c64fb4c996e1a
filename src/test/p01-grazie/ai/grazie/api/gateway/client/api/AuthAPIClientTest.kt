/*
 * Tests the gateway auth client against GatewayServer, along with decoding of user tokens and
 * product sign-in flows. Each network test registers canned JSON replies and calls client methods.
 * It then checks both the parsed result and the recorded request: headers, body and HTTP method.
 * Token tests pass hand-built JWT strings to GrazieUserToken.decode.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.GatewayServer
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.auth.model.GrazieUserToken
import ai.grazie.auth.product.model.Product
import ai.grazie.auth.product.model.api.products.ProductsAuthFlow
import ai.grazie.license.LicenseID
import ai.grazie.model.auth.GrazieUserState
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.UUID
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.Base64

class AuthAPIClientTest {
    /**
     * Builds a JWT-shaped string whose middle part is the URL-safe, unpadded Base64 of payload.
     * The first and last parts are fixed placeholder text.
     */
    private fun jwt(payload: String): String =
        "x." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".sig"

    @Test
    fun `getAccess swaps the account token and licence id for a service token`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/auth/jetbrains-jwt/provide-access/license", """{"state":"Active","token":"service-token"}""")
            // This auth client comes from SuspendableAPIGatewayClient.auth(), while the later
            // tests construct AuthAPIClient directly.
            val client = SuspendableAPIGatewayClient(server.url, server.httpClient(), AuthType.User).auth()

            val info = client.getAccess("account-jwt", "LIC-1")

            assertEquals(AuthJBAInfo(GrazieUserState.Active, "service-token"), info)
            val request = server.requests.single()
            // The account token travels as a bearer authorization header, and the licence id
            // travels in the JSON body.
            assertEquals(listOf("Bearer account-jwt"), request.headers["authorization"])
            assertEquals("""{"licenseId":"LIC-1"}""", request.body)
        }
    }

    @Test
    fun `register, invite and user info return the account state`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/auth/jetbrains-jwt/register", """{"state":"Registered"}""")
            server.json("/auth/jetbrains-jwt/invite", """{"state":"Active"}""")
            server.json("/auth/jetbrains-jwt/user-info", """{"state":"Waiting"}""")
            val client = AuthAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            assertEquals(GrazieUserState.Registered, client.register("t"))
            assertEquals(GrazieUserState.Active, client.applyInvite("t", "INVITE"))
            assertEquals(GrazieUserState.Waiting, client.userInfo("t"))
            // Requests are recorded in call order, so index 1 is applyInvite and index 2 is
            // userInfo, which is sent as GET.
            assertEquals("""{"inviteCode":"INVITE"}""", server.requests[1].body)
            assertEquals("GET", server.requests[2].method)
        }
    }

    @Test
    fun `verify and refresh give null when access is prohibited and throw other errors`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/auth/jwt/verify", "expired", status = 401)
            server.json("/auth/jwt/refresh", "boom", status = 500)
            val client = AuthAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            assertNull(client.verify())
            // assertThrows takes a plain lambda, so the suspending call runs inside its own
            // runBlocking.
            val error = assertThrows<HTTPStatusException.InternalServerError> { runBlocking { client.refresh() } }
            assertEquals("boom", error.message)
        }
    }

    @Test
    fun `verify returns the expiry the server reports`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/auth/jwt/verify", """{"expires":1700000000000}""")
            val client = AuthAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            // The expiry in the JSON is already in milliseconds and passes through unchanged.
            assertEquals(Timestamp(1700000000000), client.verify())
        }
    }

    @Test
    fun `user token reads its claims from the JWT payload`() {
        val uid = "123e4567-e89b-12d3-a456-426614174000"
        val token = GrazieUserToken.decode(jwt("""{"uid":"$uid","exp":1700000000,"user_state":"ACTIVE","license":"LIC-9"}"""))

        assertEquals(UUID.ofText(uid), token.uid)
        // The exp claim is in seconds, so 1700000000 becomes Timestamp(1700000000000) in
        // milliseconds.
        assertEquals(Timestamp(1700000000000), token.expiration)
        // The upper-case user_state ACTIVE reads as GrazieUserState.Active.
        assertEquals(GrazieUserState.Active, token.state)
        assertEquals(LicenseID("LIC-9"), token.license)
        // The payload has no registration claim, so that field is null.
        assertNull(token.registration)
    }

    @Test
    fun `user token without uid is rejected and an unknown state reads as null`() {
        // A payload with exp but no uid fails with IllegalStateException. An unrecognised
        // user_state only makes state null.
        assertThrows<IllegalStateException> { GrazieUserToken.decode(jwt("""{"exp":1}""")) }
        val token = GrazieUserToken.decode(jwt("""{"uid":"123e4567-e89b-12d3-a456-426614174000","exp":1,"user_state":"sleeping"}"""))
        assertNull(token.state)
    }

    @Test
    fun `products map to their sign-in flow`() {
        // Fleet's flow is named fleet, the string "intellij" parses to IntelliJ's flow, and an
        // unknown name throws NoSuchElementException.
        assertEquals("fleet", ProductsAuthFlow[Product.Fleet].name)
        assertEquals(ProductsAuthFlow[Product.IntelliJ], JSON.Default.parse(ProductsAuthFlow.Serializer, "\"intellij\""))
        assertThrows<NoSuchElementException> { JSON.Default.parse(ProductsAuthFlow.Serializer, "\"unknown\"") }
    }
}
