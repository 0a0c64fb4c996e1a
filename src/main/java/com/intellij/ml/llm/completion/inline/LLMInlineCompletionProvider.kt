/*
 * Plugs an LLM into the IDE inline completion framework. After a 300 ms debounce, the request is
 * turned into an InlineCodeCompletionContext, an InlineCodeCompletionProcess is found for it, and
 * a lazily run Flow of suggestion elements is returned. When that flow is collected, the prompt is
 * built and handed to the per-project cache, and sending it goes through the daily limiter and a
 * third-party conflict check before the request executor is called. Each stage is reported to
 * LLMInlineCompletionListener subscribers, while isEnabled decides which editor events may start
 * the process at all.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionUsageTracker
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.codeInsight.inline.completion.DebouncedInlineCompletionProvider
import com.intellij.codeInsight.inline.completion.InlineCompletionInsertHandler
import com.intellij.codeInsight.inline.completion.InlineCompletionProviderID
import com.intellij.codeInsight.inline.completion.InlineCompletionProviderPresentation
import com.intellij.codeInsight.inline.completion.InlineCompletionSuggestion
import com.intellij.codeInsight.inline.completion.TypingEvent.NewLine
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.ml.llm.completion.inline.Decision.DeclineReason
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase.CompletionRequestForCaching
import com.intellij.ml.llm.completion.inline.LLMInlineCompletionCacheManager.CachedItem
import com.intellij.ml.llm.completion.inline.LLMInlineCompletionCacheManager.CachedResult
import com.intellij.ml.llm.completion.inline.requests.ChatRequestExecutor
import com.intellij.ml.llm.completion.inline.requests.CompletionRequest
import com.intellij.ml.llm.completion.inline.requests.CompletionRequestExecutorService
import com.intellij.ml.llm.completion.inline.requests.CompletionResponse
import com.intellij.ml.llm.completion.thirdparty.LLMCompletionThirdPartyConflictSupport
import com.intellij.ml.llm.core.isAssistantAllowed
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.util.TextRange
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.Flow

/**
 * Set as data on a DirectCall event's context to mark it as automatic; such events skip the
 * permission and caret checks in isEnabled.
 */
internal val AUTO_EVENT_MARKER = DataKey.create<Boolean>("LLMInlineCompletionProvider.AUTO_EVENT_MARKER")

/**
 * Builds the pipeline context from the framework request: project and language from the file, the
 * request's end offset, the caret's logical column, the usage tracker's request id and whether the
 * event carries AUTO_EVENT_MARKER.
 */
internal fun InlineCompletionRequest.asLLMCompletionContext(): InlineCodeCompletionContext {
  val project = file.project
  val language = file.language
  return InlineCodeCompletionContext(project, language, editor, endOffset, editor.caretModel.currentCaret.logicalPosition.column,
                                                      InlineCompletionUsageTracker.getRequestId(this), event.isAutomaticEvent())
}

private fun InlineCompletionEvent.isAutomaticEvent(): Boolean {
  // Only DirectCall events can be automatic; any other event type, or a missing or false marker,
  // yields false.
  return (this as? InlineCompletionEvent.DirectCall)?.context?.getData(AUTO_EVENT_MARKER) == true
}

/**
 * A synchronous publisher is fetched from the bus on each access, so listener callbacks run on the
 * calling thread before the pipeline continues.
 */
internal val InlineCodeCompletionContext.publisher: LLMInlineCompletionListener get() = project.messageBus.syncPublisher(LLMInlineCompletionListener.TOPIC)

class LLMInlineCompletionProvider : DebouncedInlineCompletionProvider() {
  init {
    InlineCompletionLog.ensureInitialized()
  }

  override val id: InlineCompletionProviderID = InlineCompletionProviderID("LLMInlineCompletionProvider")

  override val insertHandler: InlineCompletionInsertHandler = LLMInlineCompletionInsertHandler()

  override val providerPresentation: InlineCompletionProviderPresentation = LLMInlineCompletionProviderPresentation

  override suspend fun getDebounceDelay(request: InlineCompletionRequest): Duration = 300.milliseconds

  // The gutter listener is shown before the lookup; when no flow is produced, the framework gets
  // an empty suggestion.
  override suspend fun getSuggestionDebounced(request: InlineCompletionRequest): InlineCompletionSuggestion {
    val context = request.asLLMCompletionContext()
    LLMInlineCompletionGutterListener.getInstance().show(context)
    return getSuggestions(context)?.let {
      InlineCompletionSuggestion.Default(it)
    } ?: InlineCompletionSuggestion.empty()
  }

  private suspend fun getSuggestions(context: InlineCodeCompletionContext): Flow<InlineCompletionElement>? {
    // Find an inline completion provider for the context
    val provider = collectInlineCompletionProviders(context)
    // Listeners receive the started, declined and finished sequence only when the language has
    // enabled support extensions, so a language with no support extensions produces no events at
    // all.
    if (provider == null) {
      if (InlineCompletionLanguageSupport.getEnabledExtensions(context.language).isNotEmpty()) {
        context.publisher.apply {
          started(context)
          declinedByProvider(context)
          finished(context, null)
        }
      }
      logger.info("No provider found")
      return null
    }
    // Request suggestions using the found provider
    return coroutineToIndicator(LLMInlineCompletionProviderGetSuggestionsClosure3(this, context, provider))
  }

  // result is assigned inside the first try and read after it, hence the var declared outside. If
  // getSuggestion throws, finished gets the error; if gotResult or finished throws afterwards,
  // finished gets that error. In both cases the exception is rethrown, and on success the cached
  // item, or null, is returned.
  internal suspend fun getSuggestionsWithReporting(context: InlineCodeCompletionContext, provider: InlineCodeCompletionProcess): CachedItem? {
    var result: CachedResult?
    with(context.publisher) {
      try {
        started(context)
        result = getSuggestion(context, provider)
      } catch (e: Throwable) {
        finished(context, e)
        throw e
      }
      try {
        gotResult(context, result)
        finished(context, null)
        return result?.result
      } catch (e: Throwable) {
        finished(context, e)
        throw e
      }
    }
  }

  // cacheByPrompt receives two lambdas: one that builds the request, and one that sends it and
  // wraps the resulting CompletionItem with the context's request id into a CachedItem. A null
  // item from the LLM stays null.
  internal suspend fun getSuggestion(context: InlineCodeCompletionContext, provider: InlineCodeCompletionProcess): CachedResult? {
    // check if we have an entry in a cache for the prompt
    val cacheService = context.project.service<LLMInlineCompletionCacheManager>()
    return cacheService.cacheByPrompt(context, {
      // We check if we have a prompt in the cache. In case we do not have it
      // we will build a request to check if it was already used after that.
      calculateRequest(provider)
    }, { request ->
      // Send prompt to the LLM and wrap the result for caching
      requestCompletion(context, request, provider)?.let { CachedItem(it, context.requestId) }
    })
  }

  // Returns null when the process yields no request, which ends this completion; otherwise the
  // same request object is returned after logging.
  private suspend fun calculateRequest(provider: InlineCodeCompletionProcess): CompletionRequestForCaching? {
    logger.info("Provider $provider started collecting the prompt")
    val request = provider.calculateRequest()
    logger.info("Provider $provider: done")
    if (request == null) {
      logger.info("Provider $provider canceled completion:\nprompt was not calculated")
      return null
    }
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    // The prompt is formatted as it will be sent only to log it and its token count; the request
    // returned is unchanged.
    val formattedPrompt = ChatRequestExecutor.formatPrompt(request.request.data, optional = request.request.optional)
    val system = formattedPrompt.system
    val prompt = formattedPrompt.prompt
    val tokensCount = tokenizer.count(prompt)
    logger.info("Provider: $provider committed prompt:\n$system\n$prompt" + "\nTokens count:$tokensCount")
    return request
  }

  private suspend fun requestCompletion(
    context: InlineCodeCompletionContext,
    request: CompletionRequest,
    provider: InlineCodeCompletionProcess,
  ): CompletionItem? {
    // processResponse receives a block producing the LLM's character stream. That block yields
    // null when the limiter blocks the request or the response has no body, and the process builds
    // the CompletionItem, if any, from what it gets.
    val result = provider.processResponse {
      sendPrompt(context, request) ?: run {
        logger.info("No response from LLM")
        null
      }
    }
    logger.info("Provider $provider returned result\nProcessed:$result")
    return result
  }

  /**
   * Sends a prompt to LLM and returns the response as characters accessed lazily.
   */
  private suspend fun sendPrompt(context: InlineCodeCompletionContext, request: CompletionRequest): CharSuspendingIterator? {
    // Each call ticks the daily counter once, even when the request is afterwards replaced by a
    // conflicting-plugin decline or fails with an exception.
    if (!LLMInlineCompletionLimiter.getInstance().allowLLMRequest(context)) {
      logger.info("Request was limited")
      return null
    }
    val response = try {
      if (LLMCompletionThirdPartyConflictSupport.getInstance().conflictExists()) {
        logger.warn("Conflicting inline completion plugins detected detected")
        CompletionResponse(DeclineReason.CONFLICTING_PLUGINS, null)
      }
      else {
        CompletionRequestExecutorService.getInstance().execute(request)
      }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown so that coroutine cancellation propagates instead of being
      // swallowed by the general Throwable catch below.
      throw e
    }
    catch (e: Throwable) {
      logger.warn("Request failed", e)
      // Any other failure becomes a response with reason EXCEPTION and no body, so listeners get
      // declinedByLlm and the caller gets null.
      CompletionResponse(DeclineReason.EXCEPTION, null)
    }
    // A conflict, a failure or an executor response carrying an absence reason is reported to
    // listeners; a null response is not reported and just yields null.
    response?.absenceReason?.also {
      context.publisher.declinedByLlm(context, it)
    }
    return response?.body?.chars
  }

  override fun shouldBeForced(request: InlineCompletionRequest): Boolean = request.event is InlineCompletionEvent.DirectCall

  // In unit-test mode the provider is always off. Otherwise, the setting being on enables every
  // event type, and with the setting off only DirectCall events pass.
  private fun isEnabledGuard(event: InlineCompletionEvent): Boolean {
    return when {
      ApplicationManager.getApplication().isUnitTestMode -> false
      // Inline completion is always enabled via DirectCall event
      LLMSettingsManager.getInstance().isInlineCompletionEnabled -> true
      event is InlineCompletionEvent.DirectCall -> true
      else -> false
    }
  }

  override fun isEnabled(event: InlineCompletionEvent): Boolean {
    if (!isEnabledGuard(event)) {
      return false
    }
    // Events are refused while the request executor reports itself unavailable.
    if (!CompletionRequestExecutorService.getInstance().isAvailable) {
      return false
    }
    // Automatic events skip the assistant permission and caret checks below.
    if (event.isAutomaticEvent()) {
      return true
    }
    // Only typed newlines and DirectCall events are considered; any other event turns the provider
    // off for that event.
    val editor = event.getEditorIfExpectedEvent() ?: return false
    if (!isAssistantAllowed(editor.project)) {
      return false
    }
    // check text after a caret to not override existing code
    val doc = editor.document
    val offset = editor.caretModel.currentCaret.offset
    // The text from the caret to the end of its line must be blank. For example, pressing Enter
    // inside "foo(bar)" just before "bar)" leaves "bar)" after the caret, so completion is
    // skipped.
    val endOffset = doc.getLineEndOffset(doc.getLineNumber(offset))
    val textAfterCaret = doc.getText(TextRange(offset, endOffset))
    return textAfterCaret.isBlank()
  }

  private fun InlineCompletionEvent.getEditorIfExpectedEvent(): Editor? {
    if (this is InlineCompletionEvent.DocumentChange && typing is NewLine) {
      return this.editor
    }
    // Inline completion is always enabled via DirectCall event
    if (this is InlineCompletionEvent.DirectCall) {
      return this.editor
    }
    return null
  }
}
