package ai.grazie.model.auth.v5

import ai.grazie.model.auth.GrazieAgent

/**
 * What a client sends with each request to authenticate: the token, the user and service tokens it
 * was issued for (either may be absent), and the agent that makes the request.
 */
data class AuthData(
    val token: String,
    val originalUserToken: String?,
    val originalServiceToken: String?,
    val grazieAgent: GrazieAgent,
)
