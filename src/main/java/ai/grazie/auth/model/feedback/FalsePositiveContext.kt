package ai.grazie.auth.model.feedback

import ai.grazie.gec.model.Correction
import kotlinx.serialization.Serializable

/**
 * The [text] that was flagged and the [correction] shown for it.
 */
@Serializable
data class FalsePositiveContext(val text: String, val correction: Correction)
