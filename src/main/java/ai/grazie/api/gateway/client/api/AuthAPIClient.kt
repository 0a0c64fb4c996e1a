package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.AuthAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.SuspendableWithCloudAuth
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.HeaderCollection
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.common.model.of
import ai.grazie.license.LicenseID
import ai.grazie.model.auth.GrazieUserState
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.serializer

/**
 * Public calls split across two clients: verify and refresh use the cloud-authenticated
 * httpClient, while the JWT calls use baseClient with an explicit Bearer header, so the two
 * credentials are never sent together.
 */
@Suppress("MemberVisibilityCanBePrivate")
public class AuthAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(serverUrl, authType, httpClient, json) {
    /**
     * Special variant of httpClient without any type of cloud authentication.
     * Used for query auth info with JBA tokens
     */
    private val baseClient = (httpClient as? SuspendableWithCloudAuth)?.baseHTTPClient ?: httpClient

    /**
     * Verify if current account token is valid and in case return its expiration time.
     */
    public suspend fun verify(): Timestamp? = try {
        // A token the server rejects with AccessProhibited yields null instead of an exception;
        // any other HTTP failure still propagates to the caller.
        httpClient.sendAndGet(url(AuthAPI.Verify.V2), serializer<AuthAPI.Verify.V2.Response>(), json = json).expires
    } catch (e: HTTPStatusException.AccessProhibited) {
        null
    }

    /**
     * Refresh current account token.
     */
    public suspend fun refresh(): String? = try {
        // Null means the current token could not be refreshed because access was prohibited; other
        // status errors are thrown.
        httpClient.sendAndGet(url(AuthAPI.Refresh.V2), serializer<AuthAPI.Refresh.V2.Response>(), json = json).token
    } catch (e: HTTPStatusException.AccessProhibited) {
        null
    }

    /**
     * Get current user information for JBA jwtToken
     * @param [jwtToken] current valid JBA jwt jwtToken
     */
    public suspend fun userInfo(jwtToken: String): GrazieUserState =
        baseClient.get(AuthAPI.JetBrainsJWT.UserInfo.url(serverUrl), RequestOptions(buildAuthHeader(jwtToken))).content!!.let {
            // Parsed with JSON.Default rather than the injected json, like the other JWT calls;
            // the content!! above throws if the response has no body.
            JSON.Default.parse(serializer<AuthAPI.JetBrainsJWT.UserInfo.Response>(), it).state
        }

    /**
     * Register current JBA account.
     */
    public suspend fun register(jwtToken: String): GrazieUserState =
        baseClient.sendAndGet(
            AuthAPI.JetBrainsJWT.Register.url(serverUrl),
            AuthAPI.JetBrainsJWT.Register.Request(),
            serializer<AuthAPI.JetBrainsJWT.Register.Request>(),
            serializer<AuthAPI.JetBrainsJWT.Register.Response>(),
            RequestOptions(buildAuthHeader(jwtToken)),
            JSON.Default
        ).state

    /**
     * Apply invite code for current JBA account.
     * @param [inviteCode] one of allowed invite codes
     */
    public suspend fun applyInvite(jwtToken: String, inviteCode: String): GrazieUserState =
        baseClient.sendAndGet(
            AuthAPI.JetBrainsJWT.Invite.url(serverUrl),
            AuthAPI.JetBrainsJWT.Invite.Request(inviteCode),
            serializer<AuthAPI.JetBrainsJWT.Invite.Request>(),
            serializer<AuthAPI.JetBrainsJWT.Invite.Response>(),
            RequestOptions(buildAuthHeader(jwtToken)),
            JSON.Default
        ).state

    /**
     * Request access through license with[licenseID] for current JBA account.
     */
    public suspend fun getAccess(jwtToken: String, licenseID: String): AuthJBAInfo =
        baseClient.sendAndGet(
            AuthAPI.JetBrainsJWT.ProvideAccess.License.url(serverUrl),
            AuthAPI.JetBrainsJWT.ProvideAccess.License.Request(LicenseID(licenseID)),
            serializer<AuthAPI.JetBrainsJWT.ProvideAccess.License.Request>(),
            serializer<AuthAPI.JetBrainsJWT.ProvideAccess.License.Response>(),
            RequestOptions(buildAuthHeader(jwtToken)),
            JSON.Default
        ).let {
            // Both the user state and the issued token are kept, so a caller can use the token for
            // later cloud-authenticated calls.
            AuthJBAInfo(it.state, it.token)
        }

    /**
     * The token is placed verbatim after "Bearer ", so a blank jwtToken still sends the header
     * with an empty credential.
     */
    private fun buildAuthHeader(token: String): HeaderCollection = HeaderCollection.of("Authorization" to listOf("Bearer $token"))
}
