package ai.grazie.model.llm.chat.function

import kotlinx.serialization.Serializable

/**
 * A function the model may call: its name, what it does, and the JSON schema of its arguments.
 */
@Serializable
data class LLMFunction(
    val name: String,
    val description: String? = null,
    val parameters: LLMFunctionParameters? = null,
) {
    class Builder {
        var name: String? = null
        var description: String? = null
        var parameters: LLMFunctionParameters? = null

        /**
         * Throws IllegalStateException when no name was set.
         */
        fun build(): LLMFunction = LLMFunction(checkNotNull(name) { "Function name is not set" }, description, parameters)
    }
}
