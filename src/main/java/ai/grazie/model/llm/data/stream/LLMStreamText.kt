/*
 * Streamed chunk of plain generated text, carrying content with no function name.
 */
package ai.grazie.model.llm.data.stream

data class LLMStreamText(
    override val content: String
) : LLMStreamData()
