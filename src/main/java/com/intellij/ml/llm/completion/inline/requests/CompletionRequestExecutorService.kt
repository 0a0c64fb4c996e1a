/*
 * Application-level service that sends each completion request to an executor chosen by the
 * registry option "llm.completion.model". The executor is chosen again on every execute call, so
 * changing the option takes effect on the next request. The two Google chat profile ids map to
 * ChatBisonRequestExecutor. Any other id is looked up among the executors registered under the
 * inline completion executor extension point. An unknown id falls back to an executor that
 * declines.
 */
package com.intellij.ml.llm.completion.inline.requests

import ai.grazie.model.llm.profile.GoogleProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID

import com.intellij.ml.llm.completion.inline.Decision.DeclineReason
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.isMockResponseEnabled
import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.KeyedExtensionCollector
import com.intellij.openapi.util.registry.Registry

@Service(Service.Level.APP)
internal class CompletionRequestExecutorService : CompletionRequestExecutor {
  override suspend fun execute(request: CompletionRequest): CompletionResponse? = currentExecutor().execute(request)

  /**
   * True when mock responses are enabled, or when the user is authenticated and still has quota.
   */
  val isAvailable get() = isMockResponseEnabled() || isReadyToUse()

  private fun currentExecutor(): CompletionRequestExecutor {
    // A null selectedOption takes the else branch and is looked up as "openai-chat-gpt".
    return when (val model = Registry.get("llm.completion.model").selectedOption) {
      // The selected id string is wrapped as the LLM profile, so bison and codeBison share one
      // executor class but use different models.
      GoogleProfileIDs.Chat.bison.id -> ChatBisonRequestExecutor(LLMProfileID(model))
      GoogleProfileIDs.Chat.codeBison.id -> ChatBisonRequestExecutor(LLMProfileID(model))
      else -> get(model ?: "openai-chat-gpt")
    }
  }

  // Falls back to an executor that always declines when no extension is registered for the id
  private fun get(id: String): CompletionRequestExecutor = extensionCollector.findSingle(id) ?: DummyExecutor

  companion object {
    fun getInstance(): CompletionRequestExecutorService = service()

    /**
     * Both conditions are checked on each call, so the result reflects the current auth state and
     * quota.
     */
    fun isReadyToUse(): Boolean = GrazieJbaAuthService.getInstance().authState.value.isAuthenticated() &&
                                  QuotaManager.getInstance().hasEnoughQuota()

    private val extensionCollector: KeyedExtensionCollector<CompletionRequestExecutor, String> =
      KeyedExtensionCollector("com.intellij.inlineCompletionRequestExecutor")

    /**
     * Returns a decline with no body instead of null, so callers see INTERNAL_IDE_PROBLEM as the
     * reason.
     */
    private object DummyExecutor : CompletionRequestExecutor {
      override suspend fun execute(request: CompletionRequest) = CompletionResponse(DeclineReason.INTERNAL_IDE_PROBLEM, null)
    }
  }
}
