/*
 * The two kinds of problem a user can report about a correction.
 */
package ai.grazie.auth.model.feedback

import kotlinx.serialization.Serializable

@Serializable
enum class FeedbackErrorType {
    FALSE_POSITIVE,
    INCORRECT_SUGGESTION
}
