/*
 * Shows AI-generated code in an editor inlay placed below a given offset and lets the user accept,
 * refine, regenerate or cancel it. start hooks this interaction's lifetime to the editor and to
 * any later code-generation prompt, then hands over to the base class. handleUserPrompt creates
 * the inlay and sends the request. The streamed code is then written into the inlay until the
 * request completes. The inlay reaches the button handlers through a DataContext under
 * CODE_SNIPPET_INLAY_DATA_KEY, and handleRegenerate and askSpecify read it back from there.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.ui.editor.AIInplaceGeneratedCodeSnippet
import com.intellij.ml.llm.core.chat.ui.inlays.AIEditorDecoratedPane
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.AIAssistantPlugin
import com.intellij.ml.llm.core.chat.actions.AIAssistantEditorUtil
import com.intellij.ml.llm.core.chat.parts.CodePart
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationListener
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationService
import com.intellij.ml.llm.core.codeGeneration.prompt
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.InlayProperties
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * The inlay's renderer holds the decorated pane, and the snippet is the pane's own component, so
 * this goes two levels down.
 */
internal val Inlay<ComponentInlayRenderer<AIEditorDecoratedPane<AIInplaceGeneratedCodeSnippet>>>.codeSnippet: AIInplaceGeneratedCodeSnippet
  get() = this.renderer.component.component

class AICodeSnippetInlayCodeGenerationInteraction(
  project: Project,
  editor: Editor,
  chat: ChatSession,
) : AbstractAIInplaceCodeGenerationInteraction(project, editor, chat) {

  override fun start(userPrompt: String, offset: Int) {
    // The connection is owned by this interaction, so it ends when the interaction is disposed.
    // When another code-generation prompt is shown, this interaction disposes itself, and the
    // snippet inlay registered under it goes with it.
    AIAssistantPlugin.getMessageBus(project).connect(this)
      .subscribe(AICodeGenerationListener.TOPIC, object : AICodeGenerationListener {
        override fun onCodeGenerationPromptShown() {
          Disposer.dispose(this@AICodeSnippetInlayCodeGenerationInteraction)
        }
      })
    EditorUtil.disposeWithEditor(editor, this)
    // The listener and the editor hook are set up before the base flow starts, so they also cover
    // its early steps.
    super.start(userPrompt, offset)
  }

  override suspend fun handleUserPrompt(userPrompt: String, offset: Int, context: DataContext?) {
    // If the inlay cannot be added, no request is sent.
    val snippetInlay = addCodeSnippetInlay(project, editor, offset) ?: return
    // With no context, the raw user text is wrapped in the snippet-only instruction. A non-null
    // context passes the prompt through unchanged.
    val prompt = when (context) {
      null -> CODE_GENERATION_REQUEST_FORMAT.format(userPrompt)
      else -> userPrompt
    }
    handlePrompt(prompt, snippetInlay)
  }

  internal suspend fun handlePrompt(
    prompt: String,
    snippetInlay: CodeSnippetInlay,
  ) {
    // The snippet is switched to its in-progress state before the request begins.
    snippetInlay.codeSnippet.onRequestStarted()
    doAIRequest(prompt) { codeFlow -> handleAIMessage(snippetInlay, codeFlow) }
  }

  private suspend fun handleAIMessage(
    snippetInlay: CodeSnippetInlay,
    codeFlow: Flow<List<CodePart.Code>>
  ) {
    // Each emitted list replaces the snippet's code. Once the flow ends, the completion step runs
    // on EDT.
    val collector = AICodeSnippetInlayCodeGenerationInteractionHandleAIMessageClosure2(snippetInlay, this)
    codeFlow.collect(collector)
    withContext(Dispatchers.EDT, AICodeSnippetInlayCodeGenerationInteractionHandleAIMessageClosure3(snippetInlay, this))
  }

  private fun addCodeSnippetInlay(project: Project, editor: Editor, offset: Int): CodeSnippetInlay? {
    val snippet = AIInplaceGeneratedCodeSnippet()
    val properties = InlayProperties().showAbove(false)
    val snippetInlay = AIEditorDecoratedPane.addInlay(editor, offset, properties, snippet) ?: return null
    // The code is inserted at the inlay's current offset rather than the one it was created at. If
    // there is no code yet, nothing is inserted, but finish still runs.
    snippet.addAcceptCallback {
      snippetInlay.codeSnippet.code?.let { code ->
        AIAssistantEditorUtil.insertAtOffset(project, editor, code, snippetInlay.offset)
      }
      finish(SimpleDataContext.getSimpleContext(CODE_SNIPPET_INLAY_DATA_KEY, snippetInlay))
    }
    snippet.addSpecifyCallback {
      doSpecify(SimpleDataContext.getSimpleContext(CODE_SNIPPET_INLAY_DATA_KEY, snippetInlay))
    }
    snippet.addRegenerateCallback {
      doRegenerate(SimpleDataContext.getSimpleContext(CODE_SNIPPET_INLAY_DATA_KEY, snippetInlay))
    }
    snippet.addCancelCallback {
      doCancel(SimpleDataContext.getSimpleContext(CODE_SNIPPET_INLAY_DATA_KEY, snippetInlay))
    }
    snippet.addGoToChatCallback {
      goToChat()
    }
    // Disposing the interaction removes the inlay.
    Disposer.register(this@AICodeSnippetInlayCodeGenerationInteraction, snippetInlay)
    return snippetInlay
  }

  override suspend fun handleRegenerate(dataContext: DataContext) {
    // Without an inlay in the context, regeneration does nothing.
    val snippetInlay = dataContext.getData(CODE_SNIPPET_INLAY_DATA_KEY) ?: return
    // The same inlay is reused, and the fixed follow-up text is sent without the format wrapper.
    handlePrompt("Try again", snippetInlay)
  }

  @RequiresEdt
  override suspend fun askSpecify(dataContext: DataContext): Pair<String, Int> {
    // A missing inlay cancels the specify step instead of returning a prompt.
    val snippetInlay = dataContext.getData(CODE_SNIPPET_INLAY_DATA_KEY) ?: throw CancellationException()
    val showAt =snippetInlay.offset
    // The snippet inlay is removed before the prompt field opens at its position. The typed text
    // and the field's offset are read before that field is disposed as well.
    Disposer.dispose(snippetInlay)
    val promptInlay = project.service<AICodeGenerationService>()
      .askPrompt(editor, showAt, LLMBundle.message("llm.codeGeneration.specify.hint"))
    val prompt = promptInlay.prompt.text
    val offset = promptInlay.offset
    Disposer.dispose(promptInlay)
    return Pair(prompt, offset)
  }

  override fun handleException(t: Throwable) {
    // Disposing first removes the inlay and the subscription before the base class handles the
    // error.
    Disposer.dispose(this)
    super.handleException(t)
  }

  companion object {
    internal val CODE_SNIPPET_INLAY_DATA_KEY = DataKey.create<CodeSnippetInlay>("ai.codeGeneration.codeSnippetInlay")

    /**
     * %s receives the user's text. This is used only when handleUserPrompt gets a null context.
     */
    private const val CODE_GENERATION_REQUEST_FORMAT = "*Generate a concise code snippet, without any additional text before or after code snippet, description, or commentary. The code needs to accomplish the following task*: %s"
  }
}
