/*
 * A fixed catalogue of OpenAI model profiles. Each object ties a profile ID to a model string, a
 * context token limit and a single feature. The base constructor builds the profile metadata from
 * the OpenAI token counter, that limit and the pricing credits for the ID. The companion keeps a
 * lazily built list of the profiles and looks them up by ID.
 */
package ai.grazie.llm.provider.openai.profile

import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.LLMProfileMetadata
import ai.grazie.model.llm.profile.OpenAIProfileIDs

public sealed class OpenAILLMProfile(
    id: LLMProfileID,
    public val model: String,
    contextTokenLimit: Int,
    vararg features: LLMFeature
) : LLMProfile(
    id,
    LLMType.OpenAI,
    features.toList(),
    LLMProfileMetadata(
        OpenAILLMTokenCounter,
        contextTokenLimit,
        OpenAIPricing.credits(id)!!
    )
) {
    public object Chat {
        public object ChatGPT : OpenAILLMProfile(
            OpenAIProfileIDs.Chat.chatGPT, "gpt-3.5-turbo-0613", 4097, LLMFeature.Chat
        )

        public object GPT4 : OpenAILLMProfile(
            OpenAIProfileIDs.Chat.GPT4, "gpt-4-0613", 4097, LLMFeature.Chat
        )

        public object ChatGPT16k : OpenAILLMProfile(
            OpenAIProfileIDs.Chat.chatGPT16k, "gpt-3.5-turbo-16k-0613", 16385, LLMFeature.Chat
        )
    }

    public object Completion {
        public object InstructGPT : OpenAILLMProfile(
            OpenAIProfileIDs.Completion.instructGPT, "gpt-3.5-turbo-instruct", 4097, LLMFeature.Completion
        )

        public object Davinci : OpenAILLMProfile(
            OpenAIProfileIDs.Completion.davinci, "text-davinci-003", 4097, LLMFeature.Completion
        )

        public object Curie : OpenAILLMProfile(
            OpenAIProfileIDs.Completion.curie, "text-curie-001", 2049, LLMFeature.Completion
        )

        public object Babbage : OpenAILLMProfile(
            OpenAIProfileIDs.Completion.babbage, "text-babbage-001", 2049, LLMFeature.Completion
        )

        public object Ada : OpenAILLMProfile(
            OpenAIProfileIDs.Completion.ada, "text-ada-001", 2049, LLMFeature.Completion
        )
    }

    public object Embedding {
        public object Ada : OpenAILLMProfile(
            OpenAIProfileIDs.Embedding.ada, "text-embedding-ada-002", 8192, LLMFeature.Embedding
        )
    }

    public companion object {
        public val all: List<OpenAILLMProfile> by lazy {
            listOf(
                Chat.ChatGPT, Chat.GPT4, Chat.ChatGPT16k,
                Completion.InstructGPT, Completion.Davinci, Completion.Curie, Completion.Babbage, Completion.Ada, Completion.InstructGPT,
                Embedding.Ada
            )
        }

        /**
         * Scans the list in order and returns the first profile whose ID is equal, or null when
         * none matches.
         */
        public operator fun get(id: LLMProfileID): OpenAILLMProfile? = all.find { it.id == id }
    }
}
