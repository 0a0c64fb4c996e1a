/*
 * Streamed function-call chunk; name may be null, defaulting so, while content is required.
 */
package ai.grazie.model.llm.data.stream

data class LLMStreamFunctionCall(
    val name: String? = null,
    override val content: String
) : LLMStreamData()
