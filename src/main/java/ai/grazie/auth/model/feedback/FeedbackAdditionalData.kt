/*
 * Holds one description string, converted by kotlinx.serialization.
 */
package ai.grazie.auth.model.feedback

import kotlinx.serialization.Serializable

/**
 * With no default value, decoding input that lacks description fails.
 */
@Serializable
data class FeedbackAdditionalData(
    val description: String
)
