/*
 * Stands in for the Grazie API client, serving local canned data instead of network calls. The
 * four commit-message and code-conversion requests return the flow from mockResponse(), and the
 * chat request passes that same flow to a closure. Quota and refill values come from the scratch
 * files named by QUOTAS_FILE and QUOTAS_REFILL_FILE, each read through readScratchFile under read
 * actions, with defaults when a file or line is absent.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.license.LicenseID
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import ai.grazie.utils.mpp.time.Duration
import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.mpp.time.millis

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GrazieApiClientMock : GrazieApiClient {

  override suspend fun sendGrazieChatRequest(
    project: Project,
    promptId: LLMPromptID,
    llmChat: LLMChat,
    model: LLMProfileID,
    throwUnauthorizedException: Boolean,
    requestParameters: Attributes,
    askForAuthentication: Boolean,
    updateLicenseInfo: Boolean,
  ): Flow<LLMStreamData> {
    // The chat stream is built from the same mock text flow that the task requests return.
    return GrazieApiClientMockSendGrazieChatRequestInlinedMapClosure(mockResponse())
  }

  override suspend fun sendGenerateCommitMessageTaskRequest(
    project: Project,
    diff: String,
    existingText: String,
  ): Flow<String> {
    return mockResponse()
  }

  override suspend fun sendEditCommitMessageTaskRequest(
    project: Project,
    diff: String,
    existingText: String,
  ): Flow<String> {
    return mockResponse()
  }

  override suspend fun sendPasteConvertTaskRequest(
    project: Project,
    sourceLanguage: String,
    targetLanguage: String,
    snippet: String,
  ): Flow<String> {
    return mockResponse()
  }

  override suspend fun sendFileConvertTaskRequest(
    project: Project,
    sourceLanguage: String,
    targetLanguage: String,
    file: String,
  ): Flow<String> {
    return mockResponse()
  }

  override suspend fun getQuota(): Quota {
    return readQuotasFromFile()
  }

  override suspend fun quotaRefill(): QuotaRefill {
    return readQuotasRefillFromFile()
  }

  companion object {
    suspend fun mockResponse(): Flow<String> {
      // The flow builder is cold, so the block runs again on each collection rather than once
      // here.
      return flow(GrazieApiClientMockCompanionMockResponseClosure2())
    }

    // Throws an instance of the exception class named in the configured scratch file, if that file exists
    suspend fun throwAnErrorIfConfigured() {
      val fileService = ScratchFileService.getInstance()
      val errorFile = readAction(GrazieApiClientMockCompanionThrowAnErrorIfConfiguredErrorFileClosure(fileService)) ?: return

      val documentManager = FileDocumentManager.getInstance()
      val document = readAction(GrazieApiClientMockCompanionThrowAnErrorIfConfiguredDocumentClosure(documentManager, errorFile))
      // The document text must be exactly a fully qualified class name, without trailing
      // whitespace or a newline.
      val exceptionClass = Class.forName(document?.text)
      // The class needs a public no-argument constructor, or getConstructor throws; a
      // non-Throwable class fails at the cast below.
      val exceptionCtr = exceptionClass.getConstructor()
      throw exceptionCtr.newInstance() as Throwable
    }

    private suspend fun readQuotasFromFile(): Quota {
      val licenseID = LicenseID("mock-license-id")
      val quotas = readScratchFile(QUOTAS_FILE)?.split('\n') ?: listOf()
      val available = if (quotas.isNotEmpty()) quotas[0].trim().toInt() else 100
      val maximum = if (quotas.size > 1) quotas[1].trim().toInt() else 1000
      val until = if (quotas.size > 2) quotas[2].trim().toLong() else 1000 * 60 * 60 * 24 * 10 // 10 days
      return Quota(
        licenseID,
        Credit(FixedPrecisionFloat(available)),
        Credit(FixedPrecisionFloat(maximum)),
        Timestamp(System.currentTimeMillis() + until)
      )
    }

    private suspend fun readQuotasRefillFromFile(): QuotaRefill {
      val quotas = readScratchFile(QUOTAS_REFILL_FILE)?.split('\n') ?: listOf()
      val nextCredits = if (quotas.isNotEmpty()) quotas[0].trim().toInt() else 100
      val every = if (quotas.size > 1) quotas[1].trim().toLong() else 1000 * 60 * 60 * 24 * 7 // 7 days
      // 30 days is 2,592,000,000 ms, above Int.MAX_VALUE, so this expression is computed in
      // Long.
      val nextRefill = if (quotas.size > 2) quotas[2].trim().toLong() else 1000L * 60 * 60 * 24 * 30 // 30 days
      return QuotaRefill(
        QuotaTariff(
          Credit(FixedPrecisionFloat(nextCredits)),
          Duration.millis(every)
        ),
        Timestamp(System.currentTimeMillis() + nextRefill)
      )
    }

    private suspend fun readScratchFile(filename: String): String? {
      // Returns null without a second read action when the lookup finds no file.
      val scratchResponseFile = readAction(GrazieApiClientMockCompanionReadScratchFileFileClosure(filename)) ?: return null

      return readAction(GrazieApiClientMockCompanionReadScratchFileClosure2x1(scratchResponseFile))
    }

    private const val QUOTAS_FILE = "quotas"
    private const val QUOTAS_REFILL_FILE = "quotas-refill"
    /**
     * Matches markers like "|>>{250}<<|", capturing the digits (250) as group 1.
     */
    internal val CHUNK_DELAY_MARKER_REGEX = Regex("\\|>>\\{(\\d+)}<<\\|")
  }
}
