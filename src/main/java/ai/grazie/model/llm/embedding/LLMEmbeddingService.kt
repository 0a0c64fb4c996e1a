package ai.grazie.model.llm.embedding

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.llm.profile.WithLLMProfileID

/**
 * Provides an embedding for a given text.
 */
public interface LLMEmbeddingService : WithLLMProfileID {
    /**
     * Creates embedding corresponding to the piece of text provided.
     *
     * @param text a piece of text to embed.
     * @return [DoubleTextEmbedding] with the vector.
     */
    public suspend fun embed(text: String): DoubleTextEmbedding
}
