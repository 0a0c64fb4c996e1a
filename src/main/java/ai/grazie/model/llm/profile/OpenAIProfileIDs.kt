/*
 * Fixed LLMProfileID values for OpenAI profiles, grouped by chat, completion and embedding.
 */
package ai.grazie.model.llm.profile

object OpenAIProfileIDs {
    object Chat {
        val chatGPT: LLMProfileID = LLMProfileID("openai-chat-gpt")
        val GPT4: LLMProfileID = LLMProfileID("openai-gpt-4")
        val chatGPT16k: LLMProfileID = LLMProfileID("openai-chat-gpt-16k")
        @JvmField val ChatGPT: LLMProfileID = chatGPT
        @JvmField val ChatGPT16k: LLMProfileID = chatGPT16k

        /**
         * Holds the three chat profiles once each; the JvmField aliases aren't added again because
         * they are the same ids.
         */
        val all: List<LLMProfileID> = listOf(chatGPT, GPT4, chatGPT16k)
    }

    object Completion {
        val instructGPT: LLMProfileID = LLMProfileID("openai-gpt-3.5-turbo-instruct")
        val davinci: LLMProfileID = LLMProfileID("openai-davinci")
        val curie: LLMProfileID = LLMProfileID("openai-curie")
        val babbage: LLMProfileID = LLMProfileID("openai-babbage")
        val ada: LLMProfileID = LLMProfileID("openai-ada")
    }

    object Embedding {
        /**
         * Shares the name ada with Completion.ada, but it is a different id.
         */
        val ada: LLMProfileID = LLMProfileID("openai-embedding-ada")
    }
}
