/*
 * Exposes a no-argument chat function that lists every file open in the project's editors. It
 * returns their presentable URLs joined by ", ", for example "a.kt, b.kt" for two open files.
 * Whether the function is offered depends only on a registry flag.
 */
package com.intellij.ml.llm.smartChat.endpoints

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

class GetOpenedFilesEndpoint: SmartChatEndpoint {
    override val llmFunction: LLMFunction
        get() = LLMFunction(
            name = "get_opened_files",
            description = "Returns the list of currently opened files.",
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

    override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
        // Serialized arguments are ignored, and with no open files the result is an empty string
        // that is still reported as a success.
        return FunctionCallResult.Success(FileEditorManager.getInstance(project).openFiles.map { file ->
            file.presentableUrl
        }.joinToString(", "))
    }

    override fun getPresentationString(): String {
        return LLMBundle.message("function.get.opened.files.status")
    }

    /**
     * The source action plays no part; only this registry key decides availability.
     */
    override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
        return Registry.`is`("llm.smartChat.endpointEnabled.GetOpenedFilesEndpoint")
    }
}
