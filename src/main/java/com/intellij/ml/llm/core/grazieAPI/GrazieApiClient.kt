/*
 * Declares the suspend operations that send chat and task requests and that read or refill quota,
 * each returning null or a Flow of streamed output. The companion picks the mock or the real
 * implementation from a registry flag and turns a role plus text into a chat message.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.utils.attributes.Attributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import kotlinx.coroutines.flow.Flow

interface GrazieApiClient {

  companion object {
    /**
     * A getter, so the registry flag is checked and a new client is built on every read.
     */
    val client: GrazieApiClient
      get() = if (Registry.`is`("llm.enable.mock.response")) {
        GrazieApiClientMock()
      } else {
        GrazieApiClientImpl()
      }

    const val CHAT_LIMIT = 32

    /**
     * Any role other than System, User or Assistant becomes a function message, which needs
     * functionName; passing null there throws NullPointerException.
     */
    fun wrapInChatMessage(role: LLMChatRole, content: String, functionName: String? = null): LLMChatMessage {
      return when (role) {
        LLMChatRole.System -> LLMChatSystemMessage(content)
        LLMChatRole.User -> LLMChatUserMessage(content)
        LLMChatRole.Assistant -> LLMChatAssistantMessage(content)
        else -> LLMChatFunctionMessage(functionName!!, content)
      }
    }
  }

  /**
   * By default this targets the chatGPT profile and uses customTemperatureParameters, which Kotlin
   * evaluates again at each call that omits the argument.
   */
  suspend fun sendGrazieChatRequest(
    project: Project,
    promptId: LLMPromptID,
    llmChat: LLMChat,
    model: LLMProfileID = OpenAIProfileIDs.Chat.chatGPT,
    throwUnauthorizedException: Boolean = false,
    requestParameters: Attributes = customTemperatureParameters(),
    askForAuthentication: Boolean = true,
    updateLicenseInfo: Boolean = false
  ): Flow<LLMStreamData>?

  suspend fun sendGenerateCommitMessageTaskRequest(project: Project, diff: String, existingText: String): Flow<String>?

  suspend fun sendEditCommitMessageTaskRequest(project: Project, diff: String, existingText: String): Flow<String>?

  suspend fun sendPasteConvertTaskRequest(project: Project, sourceLanguage: String, targetLanguage: String, snippet: String): Flow<String>?

  suspend fun sendFileConvertTaskRequest(project: Project, sourceLanguage: String, targetLanguage: String, file: String): Flow<String>?

  suspend fun getQuota(): Quota?

  suspend fun quotaRefill(): QuotaRefill?
}
