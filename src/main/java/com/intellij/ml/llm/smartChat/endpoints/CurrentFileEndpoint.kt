/*
 * Exposes a parameterless function, get_selected_current_file, that returns the file shown in the
 * selected editor. A call looks up that file, hands it to the project's AIAssistantReaderService,
 * and maps the reader's success or error into a FunctionCallResult. Availability depends only on a
 * registry flag.
 */
package com.intellij.ml.llm.smartChat.endpoints

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.ml.llm.smartChat.psiSummarization.AIAssistantReadResult
import com.intellij.ml.llm.smartChat.psiSummarization.AIAssistantReaderService
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

internal class CurrentFileEndpoint : SmartChatEndpoint {
  override val llmFunction: LLMFunction
    get() = LLMFunction(
      "get_selected_current_file",
      "Retrieves the code file, currently being accessed in the selected editor.",
      parametersFromJson("""{
    "type": "object",
    "properties": {
    },
    "required": []
}"""))

  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    val fileEditorManager = FileEditorManager.getInstance(project)
    // With no selected editor, or an editor without a file, the call fails with NoOpenedFileError
    // and reads nothing.
    val currentFile = fileEditorManager.selectedEditor?.file ?: return FunctionCallResult.Error(
      NoOpenedFileError("Failed: No currently opened files.")
    )
    val readerService = project.service<AIAssistantReaderService>()

    // Both read outcomes are covered: success contents go through toResponseContent, and the
    // reader's own error is passed on unchanged.
    return when (val result = readerService.readFile(currentFile)) {
      is AIAssistantReadResult.Success -> FunctionCallResult.Success(
        result.psiContents.toResponseContent()
      )
      is AIAssistantReadResult.Error -> FunctionCallResult.Error(
        result.functionCallError
      )
    }
  }

  override fun getPresentationString(): String = LLMBundle.message("function.get.current.file.status")

  override suspend fun isAvailable(
    project: Project,
    sourceAction: ChatSessionStorage.SourceAction
  ): Boolean {
    // Project and source action are ignored, so the endpoint is offered only while this registry
    // key is true.
    return Registry.`is`("llm.smartChat.endpointEnabled.CurrentFileEndpoint")
  }
}
