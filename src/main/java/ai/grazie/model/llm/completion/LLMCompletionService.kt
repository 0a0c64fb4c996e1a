/*
 * Contract for services that complete text for an LLM profile and return the result as a stream.
 */
package ai.grazie.model.llm.completion

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.WithLLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

interface LLMCompletionService : WithLLMProfileID {

    /**
     * Builds completion around the given prefix and optional postfix; postfix defaults to empty
     * and parameters to no attributes, and the caller collects the returned flow.
     */
    suspend fun complete(prompt: LLMPromptID, prefix: String, postfix: String = "",
                         parameters: Attributes = Attributes.empty): Flow<LLMStreamData>
}
