/*
 * Exposes package-level suspend entry points for a chat request and for commit-message and
 * code-conversion tasks. Each function passes its arguments unchanged to the matching method of
 * GrazieApiClient.client and returns that method's result as a nullable Flow: the chat call yields
 * LLMStreamData items and the task calls yield text pieces.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes

import com.intellij.openapi.project.Project

import kotlinx.coroutines.flow.Flow

/**
 * Only project, promptId and llmChat are required; by default the ChatGPT profile is used,
 * parameters come from customTemperatureParameters(), askForAuthentication is true, and
 * updateLicense and throwUnauthorizedException are false.
 */
suspend fun sendGrazieChatRequest(
  project: Project,
  promptId: LLMPromptID,
  llmChat: LLMChat,
  model: LLMProfileID = OpenAIProfileIDs.Chat.ChatGPT,
  throwUnauthorizedException: Boolean = false,
  requestParameters: Attributes = customTemperatureParameters(),
  askForAuthentication: Boolean = true,
  updateLicense: Boolean = false
): Flow<LLMStreamData>? = GrazieApiClient.client.sendGrazieChatRequest(project, promptId, llmChat, model, throwUnauthorizedException, requestParameters, askForAuthentication, updateLicense)

/**
 * The generate and edit variants take identical arguments, the diff and the current message text,
 * and differ only in which client method they reach.
 */
suspend fun sendGenerateCommitMessageTaskRequest(project: Project, diff: String, existingText: String): Flow<String>? =
  GrazieApiClient.client.sendGenerateCommitMessageTaskRequest(project, diff, existingText)

suspend fun sendEditCommitMessageTaskRequest(project: Project, diff: String, existingText: String): Flow<String>? =
  GrazieApiClient.client.sendEditCommitMessageTaskRequest(project, diff, existingText)

  /**
   * Takes a snippet, while the file variant below takes a file's content as a string; both name
   * the source and target languages.
   */
  suspend fun sendPasteConvertTaskRequest(project: Project, sourceLanguage: String, targetLanguage: String, snippet: String): Flow<String>? =
  GrazieApiClient.client.sendPasteConvertTaskRequest(project, sourceLanguage, targetLanguage, snippet)

suspend fun sendFileConvertTaskRequest(project: Project, sourceLanguage: String, targetLanguage: String, file: String): Flow<String>? =
  GrazieApiClient.client.sendFileConvertTaskRequest(project, sourceLanguage, targetLanguage, file)
