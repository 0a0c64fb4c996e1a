package ai.grazie.auth.model.feedback

import ai.grazie.gec.model.Correction
import kotlinx.serialization.Serializable

/**
 * The [text], the [correction] shown, and the [expected] replacement the user wanted instead, if given.
 */
@Serializable
data class IncorrectSuggestionContext(val text: String, val correction: Correction, val expected: String? = null)
