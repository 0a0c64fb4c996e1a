/*
 * Builds authenticated gateway clients from the stored user token and sends chat, commit-message,
 * code-conversion and quota requests through them. Each request method first calls grazieClient,
 * which gates on assistant availability, optionally refreshes the license, and then either builds
 * a client or prompts, throws or returns null when no token exists. Request methods that get a
 * client may log a chat-shaped copy of the prompt when llmLogPrompts is set, and most count the
 * request with QuotaManager before returning the gateway's stream.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.utils.attributes.Attributes

import com.intellij.ml.llm.core.grazieAPI.tasks.CodeConvertFileLangTask
import com.intellij.ml.llm.core.grazieAPI.tasks.CodeConvertSnippetLangTask
import com.intellij.ml.llm.core.grazieAPI.tasks.CodeEditCommitMessageTask
import com.intellij.ml.llm.core.grazieAPI.tasks.CodeGenerateCommitMessageTask
import com.intellij.ml.llm.core.isAssistantAllowedOrThrow
import com.intellij.ml.llm.core.license.AILicenseManager
import com.intellij.ml.llm.core.promptlog.LogLLMChatService
import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.ApiStatus

/**
 * Implements GrazieApiClient by delegating each call to a freshly built
 * SuspendableAPIGatewayClient; it holds no state of its own.
 */
class GrazieApiClientImpl : GrazieApiClient {

  companion object {
    private val logger = Logger.getInstance(GrazieApiClientImpl::class.java)

    /**
     * Returns a client only when a token is stored. With no token, the flags choose the outcome:
     * prompt, throw, or return null.
     */
    @ApiStatus.Internal
    suspend fun grazieClient(
      project: Project?,
      throwUnauthorizedException: Boolean = false,
      askForAuthentication: Boolean = true,
      updateLicenseInfo: Boolean = false
    ): SuspendableAPIGatewayClient? {
      // Runs before the token lookup, so the availability gate applies even to users who already
      // hold a token.
      isAssistantAllowedOrThrow(project)
      if (updateLicenseInfo) {
        // Refreshes the license state before the token is read, so the token lookup comes after
        // the update.
        AILicenseManager.getInstance().updateLicenseState()
      }
      // The same token fills both of the first two AuthData fields.
      val grazieToken = GrazieJbaAuthService.getInstance().getGrazieToken()
      return if (grazieToken != null) {
        SuspendableAPIGatewayClient(
          grazieRequestUrl,
          SuspendableHTTPClient.WithV5(httpClient, AuthData(
            grazieToken,
            grazieToken,
            null,
            GrazieAgent(name = productName, version = productVersion)
          )),
          type = AuthType.User
        )
      } else {
        // Prompting needs a project, so getQuota and quotaRefill, which pass null, never prompt.
        if (askForAuthentication && project != null) {
          withContext(Dispatchers.EDT, GrazieApiClientImplCompanionGrazieClientClosure2(project))
        }
        // This comes after the prompt, so with both flags set the user is still asked before the
        // exception ends the call.
        if (throwUnauthorizedException) {
          throw GrazieAuthorizationException()
        }
        return null
      }
    }

    /**
     * Uses the same URL, HTTP client and agent as grazieClient but never reads the stored token.
     * It therefore never prompts and never returns null.
     */
    @ApiStatus.Internal
    fun grazieAuthClient(project: Project?): SuspendableAPIGatewayClient {
      isAssistantAllowedOrThrow(project)
      return SuspendableAPIGatewayClient(
        grazieRequestUrl,
        SuspendableHTTPClient.WithV5(httpClient, AuthData(
          "",
          "",
          null,
          GrazieAgent(name = productName, version = productVersion)
        )),
        type = AuthType.User
      )

    }
  }

  override suspend fun sendGrazieChatRequest(
    project: Project,
    promptId: LLMPromptID,
    llmChat: LLMChat,
    model: LLMProfileID,
    throwUnauthorizedException: Boolean,
    requestParameters: Attributes,
    askForAuthentication: Boolean,
    updateLicenseInfo: Boolean
  ): Flow<LLMStreamData>? {
    // Exceeding CHAT_LIMIT only logs a warning; the chat is still sent unchanged.
    if (llmChat.messages.size > GrazieApiClient.CHAT_LIMIT) {
      val messagesSize = llmChat.messages.size
      logger.warn("Chat has more than 32 messages ($messagesSize). Expect trouble...")
    } else {
      logger.info("Messages in chat: ${llmChat.messages.size}")
    }

    // Returns null when there is no token and throwing was not requested. In that case nothing is
    // logged or counted.
    val grazieClient =
      grazieClient(project, throwUnauthorizedException, askForAuthentication, updateLicenseInfo) ?: return null
    // Logging happens only after a client exists, so prompts from unauthenticated calls never
    // reach the log.
    if (llmLogPrompts) {
      LogLLMChatService.getInstance(project).log(llmChat)
    }
    // The request is counted before the chat call, so a request that later fails is still counted.
    QuotaManager.getInstance().incrementRequestsNumberAndCheckQuotaWhenRequired()

    return grazieClient.llm().v5().chat(promptId, model, llmChat, requestParameters)
  }

  override suspend fun sendGenerateCommitMessageTaskRequest(
    project: Project,
    diff: String,
    existingText: String
  ): Flow<String>? {
    // throwUnauthorizedException keeps its default of false, so a missing token gives null to the
    // caller rather than an exception.
    val grazieClient = grazieClient(project, updateLicenseInfo = true) ?: return null
    logCommitDiffAndMessage(diff, existingText, project)
    QuotaManager.getInstance().incrementRequestsNumberAndCheckQuotaWhenRequired()

    return grazieClient.tasks().execute(
      id = CodeGenerateCommitMessageTask.name.tag(CodeGenerateCommitMessageTask.LLM.IJ.Slow.tag),
      parameters = CodeGenerateCommitMessageTask.LLM.IJ.Slow.Params(
        diff = diff,
        text = existingText
      )
    )
  }

  /**
   * Uses the same client setup and prompt logging as commit-message generation but runs the edit
   * task with the same diff and text.
   */
  override suspend fun sendEditCommitMessageTaskRequest(
    project: Project,
    diff: String,
    existingText: String
  ): Flow<String>? {
    val grazieClient = grazieClient(project, updateLicenseInfo = true) ?: return null
    logCommitDiffAndMessage(diff, existingText, project)

    return grazieClient.tasks().execute(
      id = CodeEditCommitMessageTask.name.tag(CodeEditCommitMessageTask.LLM.IJ.Slow.tag),
      parameters = CodeEditCommitMessageTask.LLM.IJ.Slow.Params(
        diff = diff,
        text = existingText
      )
    )
  }

  /**
   * Builds a chat only to record diff and text in the prompt log; this chat is never sent to the
   * gateway.
   */
  private fun logCommitDiffAndMessage(
    diff: String,
    existingText: String,
    project: Project
  ) {
    if (llmLogPrompts) {
      val llmChat = LLMChat.build(GrazieApiClientImplLogCommitDiffAndMessageLlmChatClosure(diff, existingText))
      LogLLMChatService.getInstance(project).log(llmChat)
    }
  }

  override suspend fun sendPasteConvertTaskRequest(
    project: Project, sourceLanguage: String,
    targetLanguage: String,
    snippet: String,
  ): Flow<String>? {

    // With throwUnauthorizedException set, a missing token raises GrazieAuthorizationException
    // after any prompt instead of returning null.
    val grazieClient = grazieClient(project, throwUnauthorizedException = true, updateLicenseInfo = true) ?: return null
    if (llmLogPrompts) {
      val llmChat = LLMChat.build(GrazieApiClientImplSendPasteConvertTaskRequestLlmChatClosure(sourceLanguage, targetLanguage, snippet))
      LogLLMChatService.getInstance(project).log(llmChat)
    }
    QuotaManager.getInstance().incrementRequestsNumberAndCheckQuotaWhenRequired()

    return grazieClient.tasks().execute(
      id = CodeConvertSnippetLangTask.name.tag(CodeConvertSnippetLangTask.LLM.IJ.Slow.tag),
      parameters = CodeConvertSnippetLangTask.LLM.IJ.Slow.Params(
        sourceLang = sourceLanguage,
        targetLang = targetLanguage,
        snippet = snippet
      )
    )
  }

  /**
   * The parameters are passed as file, sourceLanguageId and targetLanguageId, which is not the
   * naming the snippet task uses.
   */
  override suspend fun sendFileConvertTaskRequest(
    project: Project,
    sourceLanguage: String,
    targetLanguage: String,
    file: String
  ): Flow<String>? {
    val grazieClient = grazieClient(project, throwUnauthorizedException = true, updateLicenseInfo = true) ?: return null
    if (llmLogPrompts) {
      val llmChat = LLMChat.build(GrazieApiClientImplSendFileConvertTaskRequestLlmChatClosure(sourceLanguage, targetLanguage, file))
      LogLLMChatService.getInstance(project).log(llmChat)
    }
    QuotaManager.getInstance().incrementRequestsNumberAndCheckQuotaWhenRequired()

    return grazieClient.tasks().execute(
      id = CodeConvertFileLangTask.name.tag(CodeConvertFileLangTask.LLM.IJ.Slow.tag),
      parameters = CodeConvertFileLangTask.LLM.IJ.Slow.Params(
        file = file,
        sourceLanguageId = sourceLanguage,
        targetLanguageId = targetLanguage
      )
    )
  }

  /**
   * Passing no project means no prompt and no exception, so a user without a token gets null.
   */
  override suspend fun getQuota(): Quota? {
    val grazieClient = grazieClient(null) ?: return null
    return grazieClient.quota().get()
  }

  /**
   * Obtains its client the same way as getQuota and returns the gateway's refill result.
   */
  override suspend fun quotaRefill(): QuotaRefill? {
    val grazieClient = grazieClient(null) ?: return null
    return grazieClient.quota().refill()
  }
}
