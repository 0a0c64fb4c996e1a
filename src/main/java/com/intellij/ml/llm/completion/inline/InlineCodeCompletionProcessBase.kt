/*
 * Builds inline LLM completion requests and turns streamed responses into completion items, with
 * subclasses supplying the prompt context and the response processor. calculateRequest fetches a
 * tokenizer, builds the request inside a read action with alternative resolve enabled, and
 * announces it through the context's publisher. processResponse then collects the response
 * characters in its own child scope and hands them, with that scope, to the subclass processor.
 * onInserted moves the caret past an accepted suggestion and, when that position is already
 * cached, starts the next completion at once.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.InlineCompletion
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionInsertEnvironment
import com.intellij.ml.llm.completion.inline.requests.CompletionRequest
import com.intellij.ml.llm.completion.inline.requests.CompletionRequestData
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.supervisorScope

abstract class InlineCodeCompletionProcessBase(protected val context: InlineCodeCompletionContext) : InlineCodeCompletionProcess {
  protected val project: Project = context.project

  /**
   * Wraps this context's text and attachments, plus the given declarations, prompt and
   * instructions, into a request, paired with this.identity so the result can be keyed in the
   * cache.
   */
  protected fun ContextAndAttachment.toCompletionRequest(declarations: String,
                                                         prompt: String,
                                                         instructions: String,
                                                         optional: Boolean): CompletionRequestForCaching {
    return CompletionRequestForCaching(CompletionRequest(project,
                                                         CompletionRequestData(declarations, prompt, instructions, this.context,
                                                                               this.attachments),
                                                         optional),
                                       this.identity)
  }

  override fun onInserted(environment: InlineCompletionInsertEnvironment, element: LLMInlineCompletionGrayTextElement) {
    // finishOffset is relative to the inserted text: an insertion starting at 100 with
    // finishOffset 12 puts the caret at 112.
    val newOffset = environment.insertedRange.startOffset + element.finishOffset
    val editor = environment.editor
    editor.caretModel.moveToOffset(newOffset)
    val pdm = PsiDocumentManager.getInstance(project)
    // The document is committed so the PSI file reflects the inserted text before a cache source
    // is derived from it.
    pdm.commitDocument(editor.document)
    val psiFile = pdm.getPsiFile(editor.document)
    val sourceId = psiFile?.let { PromptCacheIdentity.createSource(it, newOffset) }
    // With no PSI file there is no cache identity, so no follow-up completion is started.
    if (sourceId == null) return

    val manager = project.service<LLMInlineCompletionCacheManager>()
    if (manager.isDirectlyCached(sourceId)) {
      // A direct call marked with AUTO_EVENT_MARKER starts a new completion at the moved caret,
      // only when a cached result already exists for that position.
      InlineCompletion.getHandlerOrNull(editor)?.invoke(
        InlineCompletionEvent.DirectCall(
          editor,
          editor.caretModel.currentCaret,
          SimpleDataContext.getSimpleContext(AUTO_EVENT_MARKER, true))
      )
    }
  }

  protected abstract fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching?

  private suspend fun getContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    try {
      // The subclass builds the request under a read lock; alternative resolve lets it run during
      // indexing, and an IndexNotReadyException that still escapes yields null instead of an
      // error.
      return readAction {
        var res: CompletionRequestForCaching? = null
        val dumbService = DumbService.getInstance(project)
        dumbService.runWithAlternativeResolveEnabled<RuntimeException> { res = buildContextAndInstructions(tokenizer) }
        res
      }
    }
    catch (ie: IndexNotReadyException) {
      logger.info("Ignoring INR", ie)
      return null
    }
  }

  override suspend fun calculateRequest(): CompletionRequestForCaching? {
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    // A null result means no request, so nothing is published.
    val caching = getContextAndInstructions(tokenizer) ?: return null
    context.publisher.requestCreated(context, caching.request)
    return caching
  }

  override suspend fun processResponse(response: suspend () -> CharSuspendingIterator?): CompletionItem? {
    // The new Job makes this a separate scope under the caller's context, so it can be cancelled
    // on failure or an empty response, yet stays alive for the processor otherwise.
    val chScope = CoroutineScope(currentCoroutineContext() + Job())
    val responseChars = try {
      chScope.async {
        supervisorScope(InlineCodeCompletionProcessBaseProcessResponseResponseCharsClosure1x1(response))
      }.await()
    } catch (t: Throwable) {
      // Cancelling before rethrowing stops any coroutine already started in chScope.
      chScope.cancel()
      throw t
    }

    if (responseChars == null) {
      chScope.cancel()
      return null
    }

    val processor = createProcessor()
    // From here the processor receives chScope along with the characters.
    return processor.getCompletionItem(responseChars, chScope, true)
  }

  abstract fun createProcessor(): InlineCodeCompletionResponseProcessor

  data class CompletionRequestForCaching(val request: CompletionRequest,
                                         val identity: PromptCacheIdentity)
}
