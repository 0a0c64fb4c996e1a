package ai.grazie.model.llm.profile

import ai.grazie.utils.StringValueClassSerializer
import kotlinx.serialization.Serializable

/**
 * The id of an LLM profile, written as its plain string.
 */
@Serializable(with = LLMProfileID.Serializer::class)
data class LLMProfileID(val id: String) {
    object Serializer : StringValueClassSerializer<LLMProfileID>("LLMProfileID", LLMProfileIDFromString, LLMProfileIDToString)

    override fun toString(): String = id
}
