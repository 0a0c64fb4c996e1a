@file:JvmName("ReadFileEndpointKt")

package com.intellij.ml.llm.smartChat.endpoints

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.ml.llm.smartChat.psiSummarization.AIAssistantReadResult
import com.intellij.ml.llm.smartChat.psiSummarization.AIAssistantReaderService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class ReadFileEndpoint : SmartChatEndpoint {
  override val llmFunction: LLMFunction get() {
    return LLMFunction(
      name = "read_file",
      description = "Use this function to read the contents of a file.",
      parameters = parametersFromJson("""
         {
            "type": "object",
            "properties": {
                "pathToFile": {
                    "type": "string",
                    "description": "The path to the file."
                }
            },
            "required": ["pathToFile"]
        }
        """.trimIndent())
    )
  }

  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    // Arguments come straight from the model; malformed JSON or a missing
    // pathToFile gives an error result.
    val arguments = try { Json.decodeFromString<ReadFileArguments>(serializedArguments) }
                    catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }
    val file = LocalFileSystem.getInstance().findFileByPath(arguments.pathToFile)
               ?: return FunctionCallResult.Error(FileNotFoundError("Failed: file not found"))

    // Files outside the project content give the same "not found" error as missing files, so the
    // model cannot tell paths outside the project exist. The index is queried inside a read
    // action.
    val isInProject = readAction { ProjectFileIndex.getInstance(project).isInContent(file) }
    if (!isInProject) {
      return FunctionCallResult.Error(FileNotFoundError("Failed: file not found"))
    }

    val readingService = project.service<AIAssistantReaderService>()
    // Reading and any size limits are handled by the reader service; its error is passed through
    // unchanged.
    val result = readingService.readFile(file)

    return when (result) {
      is AIAssistantReadResult.Error -> FunctionCallResult.Error(result.functionCallError)
      is AIAssistantReadResult.Success -> FunctionCallResult.Success(result.psiContents.toResponseContent())
    }
  }

  override fun getPresentationString(): String {
    return LLMBundle.message("function.read.file.status")
  }

  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    // Each endpoint is enabled by its own registry key built from the class's simple name, so
    // renaming the class changes the key.
    return Registry.`is`("llm.smartChat.endpointEnabled." + ReadFileEndpoint::class.simpleName)
  }
}
