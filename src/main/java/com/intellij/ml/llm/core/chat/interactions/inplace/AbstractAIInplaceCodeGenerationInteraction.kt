/*
 * Runs one in-place code generation exchange in an editor, driven by a chat session. The
 * doGenerate, doRegenerate and doSpecify paths all reset lastResult and start a job through
 * launchRequest, on the EDT in a child scope of the plugin scope. Subclasses send prompts through
 * doAIRequest, which records the final status in lastResult. The requestActivity statistics object
 * is opened and closed around each request. finish or doCancel ends the interaction by disposing
 * it, which cancels the scope and releases anyone blocked in awaitFinished.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.AIAssistantPlugin
import com.intellij.ml.llm.core.chat.layout.AIMessageLayouter
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.parts.CodePart
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.ml.llm.core.chat.session.createUserMessage
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationResult
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus
import com.intellij.ml.llm.core.grazieAPI.getErrorDescriptor
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.ml.llm.core.statistics.CompositeCodeGenerationActivity
import com.intellij.ml.llm.core.statistics.CompositeCodeGenerationRequestActivity
import com.intellij.ml.llm.core.statistics.fus.AIAssistantChatEventLogger
import com.intellij.ml.llm.util.coroutines.launchExclusive
import com.intellij.ml.llm.util.coroutines.ExclusiveJob
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.util.childScope
import com.intellij.util.concurrency.annotations.RequiresEdt

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

import org.jetbrains.annotations.Nls

abstract class AbstractAIInplaceCodeGenerationInteraction(
  final override val project: Project,
  val editor: Editor,
  val chat: ChatSession,
) : AIInplaceCodeGenerationInteraction {
  /**
   * Holds the job most recently started by launchRequest, so doStopCodeGeneration can cancel it.
   */
  private var activeRequest: Ref<ExclusiveJob?> = Ref(null)
  /**
   * Child of the plugin scope, cancelled in dispose, so jobs launched here do not outlive the
   * interaction.
   */
  private var scope = AIAssistantPlugin.getScope(project).childScope()

  private var codeGenerationContext: DataContext? = null
  /**
   * Completed only by finish. If dispose runs first, awaitFinished ends with cancellation instead.
   */
  private val completionResult: CompletableDeferred<Unit> = CompletableDeferred()

  /**
   * Null means no outcome yet. Each new request resets it before work starts.
   */
  internal var lastResult: AICodeGenerationResult? = null

  final override val result get() = lastResult

  final override var userPrompt: String = ""
    protected set
  override var activity: CompositeCodeGenerationActivity? = null
  internal var requestActivity: CompositeCodeGenerationRequestActivity? = null

  /**
   * Counts as running while no result is recorded. For example, right after doGenerate sets
   * lastResult to null this reports true, until doAIRequest stores a result such as INTERRUPTED.
   */
  final override val isCodeGenerationInProgress get() = lastResult.let { it == null || it.status == AICodeGenerationStatus.PROGRESS }

  @RequiresEdt
  override fun start(userPrompt: @Nls String, offset: Int) {
    doGenerate(userPrompt, offset, null)
  }

  @RequiresEdt
  final override fun doGenerate(userPrompt: @Nls String, offset: Int, context: DataContext?) {
    launchRequest {
      this@AbstractAIInplaceCodeGenerationInteraction.userPrompt = userPrompt
      // Cleared so isCodeGenerationInProgress reports true for the new request and no stale
      // outcome is left in result.
      lastResult = null
      handleUserPrompt(userPrompt, offset, context)
    }
  }

  @RequiresEdt
  protected abstract suspend fun handleUserPrompt(userPrompt: @Nls String, offset: Int, context: DataContext?)

  @RequiresEdt
  protected abstract suspend fun handleRegenerate(dataContext: DataContext)

  @RequiresEdt
  protected open fun handleCancel(dataContext: DataContext) = Unit

  @RequiresEdt
  protected suspend fun doAIRequest(
    prompt: String,
    callback: suspend CoroutineScope.(Flow<List<CodePart.Code>>) -> Unit,
  ) = doAIRequest(FormattedString(prompt), callback)

  protected suspend fun doAIRequest(
    prompt: FormattedString,
    callback: suspend CoroutineScope.(Flow<List<CodePart.Code>>) -> Unit,
  ) {
    // Null when no activity is attached, and then the finally block records nothing.
    requestActivity = activity?.requestStarted()
    try {
      val message = chat.createUserMessage(prompt)
      chat.sendMessage(project, message, SimpleChat, AbstractAIInplaceCodeGenerationInteractionDoAIRequestClosure3(callback, this))
    }
    catch (ex: CancellationException) {
      lastResult = AICodeGenerationResult(AICodeGenerationStatus.INTERRUPTED)
      throw ex
    }
    catch (t: Throwable) {
      val errorDescriptor = t.getErrorDescriptor()
      AIAssistantChatEventLogger.logError(project, chat, t, errorDescriptor?.reason)
      lastResult = AICodeGenerationResult(AICodeGenerationStatus.FAILED, errorDescriptor?.text)
      throw AICodeGenerationRequestError(t)
    }
    finally {
      requestActivity?.let {
        // If no result was stored, for example when the request ends without one, the activity is
        // finished as FAILED.
        val status = lastResult?.status ?: AICodeGenerationStatus.FAILED
        it.finished(status)
        requestActivity = null
      }
    }
  }

  final override fun doStopCodeGeneration(dataContext: DataContext) {
    // Does nothing if no job has been launched yet.
    activeRequest.get()?.cancel()
  }

  final override fun doCancel(dataContext: DataContext) {
    handleCancel(dataContext)

    // Disposal cancels the scope and the completion deferred, so an awaitFinished caller gets a
    // cancellation rather than normal completion.
    Disposer.dispose(this, false)
  }

  final override fun doRegenerate(dataContext: DataContext) {
    launchRequest {
      // The counter changes only when an activity is attached. The user prompt is kept as it was.
      activity?.let { it.regenerateCount++ }
      lastResult = null
      handleRegenerate(dataContext)
    }
  }

  protected abstract suspend fun askSpecify(dataContext: DataContext): Pair<String, Int>

  final override fun doSpecify(dataContext: DataContext) {
    launchRequest {
      // Counters and state are updated only after askSpecify returns, so an exception thrown there
      // leaves the previous prompt and result untouched.
      askSpecify(dataContext).let { (newPrompt, offset) ->
        activity?.let { it.specifyCount++ }
        userPrompt = newPrompt
        lastResult = null
        handleUserPrompt(newPrompt, offset, dataContext)
      }
    }
  }

  private fun launchRequest(block: suspend CoroutineScope.() -> Unit) {
    // Every request goes through the shared activeRequest reference and runs on the EDT, which the
    // @RequiresEdt handlers expect.
    scope.launchExclusive(activeRequest, Dispatchers.EDT, AbstractAIInplaceCodeGenerationInteractionLaunchRequestClosure(block, this))
  }

  /**
   * Returns the code blocks collected through [layoutBuilder] from the [message]'s text updates.
   */
  internal fun getCodeFlow(message: CompletableMessage, layoutBuilder: AIMessageLayouter.Builder): Flow<List<CodePart.Code>> {
    val collectAllCodeBlocks = AbstractAIInplaceCodeGenerationInteractionGetCodeFlowCollectAllCodeBlocksClosure(layoutBuilder)
    return flow(AbstractAIInplaceCodeGenerationInteractionGetCodeFlowInlinedTransformClosure(message.textAndUpdatesFlow, layoutBuilder, collectAllCodeBlocks))
      .onCompletion(AbstractAIInplaceCodeGenerationInteractionGetCodeFlowClosure2(layoutBuilder, collectAllCodeBlocks))
  }

  /**
   * Suspends until finish or dispose settles completionResult.
   */
  final override suspend fun awaitFinished() {
    completionResult.await()
  }

  internal fun goToChat() {
    AIAssistantUIUtil.openChat(project, chat)
  }

  final override fun finish(dataContext: DataContext) {
    // Completed before disposal, so the later cancel in dispose has no effect and waiters resume
    // normally.
    completionResult.complete(Unit)

    Disposer.dispose(this)
  }

  /**
   * Request errors are already recorded in lastResult and logged, so they are dropped here. Every
   * other throwable is rethrown.
   */
  internal open fun handleException(t: Throwable) {
    if (t is AICodeGenerationRequestError) {
      return
    }
    else {
      throw t
    }
  }

  override fun dispose() {
    scope.cancel()
    completionResult.cancel()
  }
}
