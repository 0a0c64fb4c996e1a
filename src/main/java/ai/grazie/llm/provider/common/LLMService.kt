/*
 * Base class for the provider services. The public complete and chat entry points first validate
 * the request against the subclass's definition, passing the provider name, and only then hand off
 * to the protected execute hooks. Subclasses supply the name and both definitions, and override
 * only the hooks they support. A hook that is not overridden, and embed, ends the call with a
 * bad-request error that names the provider.
 */
package ai.grazie.llm.provider.common

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatService
import ai.grazie.model.llm.completion.LLMCompletionService
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.embedding.LLMEmbeddingService
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

public abstract class LLMService :
    LLMCompletionService,
    LLMChatService,
    LLMEmbeddingService {
    protected abstract val name: String

    protected abstract val completionDefinition: CompletionDefinition
    protected abstract val chatDefinition: ChatDefinition

    public override suspend fun complete(prompt: LLMPromptID, prefix: String, postfix: String, parameters: Attributes): Flow<LLMStreamData> {
        completionDefinition.validate(name, parameters)
        return executeComplete(prompt, prefix, postfix, parameters)
    }

    public override suspend fun chat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes): Flow<LLMStreamData> {
        chatDefinition.validate(name, chat, parameters)
        return executeChat(prompt, chat, parameters)
    }

    public override suspend fun embed(text: String): DoubleTextEmbedding {
        badRequest("Embeddings is not supported by the $name provider")
    }

    /**
     * The default for parameters only applies to calls made from within subclasses, because
     * complete always passes its own argument; chat and executeChat work the same way.
     */
    protected open suspend fun executeComplete(prompt: LLMPromptID, prefix: String, postfix: String, parameters: Attributes = Attributes.empty): Flow<LLMStreamData> {
        badRequest("Completion is not supported by the $name provider")
    }

    protected open suspend fun executeChat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes = Attributes.empty): Flow<LLMStreamData> {
        badRequest("Chat is not supported by the $name provider")
    }
}
