package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.WithLLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

interface LLMChatService : WithLLMProfileID {
    /**
     * Streams the answer to [chat] in pieces of text or function call.
     */
    suspend fun chat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes = Attributes.empty): Flow<LLMStreamData>
}
