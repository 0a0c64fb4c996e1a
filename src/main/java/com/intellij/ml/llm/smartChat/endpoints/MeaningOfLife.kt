/*
 * Exposes a chat function with no parameters that always answers with the fixed text "42". It is
 * offered only when its registry flag is on, and it reports an empty status string.
 */
package com.intellij.ml.llm.smartChat.endpoints

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

class MeaningOfLife : SmartChatEndpoint {
    override val llmFunction: LLMFunction
        get() = LLMFunction(
            name = "meaning_of_life",
            description = "Call this function to get the meaning of life",
            parameters = parametersFromJson(
                """
                    {
                        "type": "object",
                        "properties": {
                        },
                        "required": []
                    }
                    """.trimIndent()
            )
        )

    /**
     * Neither the arguments nor the project are read, so every call returns the same success.
     */
    override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
        return FunctionCallResult.Success("42")
    }

    /**
     * An empty string is returned as the presentation text.
     */
    override fun getPresentationString(): String {
        return ""
    }

    override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
        // Availability depends solely on this registry key, whatever the project or source action.
        return Registry.`is`("llm.smartChat.endpointEnabled.MeaningOfLifeEndpoint")
    }
}
