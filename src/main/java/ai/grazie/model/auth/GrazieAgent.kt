package ai.grazie.model.auth

import kotlinx.serialization.Serializable

/**
 * The product that makes the requests, by name and version.
 */
@Serializable
data class GrazieAgent(val name: String, val version: String)
