package ai.grazie.qa

import kotlinx.serialization.Serializable

/**
 * A piece of a streamed answer; the pieces joined in order give the answer.
 */
@Serializable
data class QAAnswersChunk(val text: String, val sources: List<String> = emptyList())
