/*
 * Shows an inline prompt inlay in the editor, collects a code generation request from the user,
 * and starts an in-place generation interaction that is bound to a temporary chat session.
 * showPrompt runs on the EDT and creates the inlay through askPromptAsync. It then publishes a
 * message-bus event, waits for the prompt to be submitted, passes the prompt text and the inlay
 * offset to the handler, and disposes the inlay. The current prompt inlay is stored in project
 * user data, so opening a new prompt disposes the previous one. startInteraction prepares the AI
 * on the EDT, creates a temporary chat and an interaction, and runs StartInteractionAction on the
 * EDT.
 */
package com.intellij.ml.llm.core.codeGeneration

import com.intellij.ml.llm.core.chat.ui.editor.AICodeGenerationPrompt
import com.intellij.ml.llm.core.chat.ui.inlays.AiEditorBasePane
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.ml.llm.core.AIAssistantPlugin
import com.intellij.ml.llm.core.chat.interactions.inplace.AICodeGenerationInteractionFactory
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInplaceCodeGenerationInteraction
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.ml.llm.core.statistics.CompositeCodeGenerationActivity
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.InlayProperties
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.observable.util.addFocusListener
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.psi.PsiFile
import com.intellij.ui.codeFloatingToolbar.CodeFloatingToolbar
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the prompt component out of the pane that the inlay's renderer hosts.
 */
val Inlay<ComponentInlayRenderer<AiEditorBasePane<AICodeGenerationPrompt>>>.prompt: AICodeGenerationPrompt
    get() {
        return renderer.component.component
    }

@Service(Service.Level.PROJECT)
internal class AICodeGenerationService(val project: Project) {
  companion object {
    /**
     * Holds the most recent prompt inlay of the project, so the next askPromptAsync call can
     * dispose it before adding a new one.
     */
    private val PROMPT_INLAY_KEY = Key<Inlay<ComponentInlayRenderer<AiEditorBasePane<AICodeGenerationPrompt>>>>(
      "ai.codeGenerationService.promptInlay")
  }

  /**
   * If the inlay is disposed before submission (focus loss, editor closed, or a newer prompt), the
   * deferred is cancelled and await throws, so the handler never runs. If addInlay fails, the
   * deferred comes back already cancelled, with the same effect.
   */
  fun showPrompt(editor: Editor, offset: Int = editor.caretModel.offset, hint: String? = null,
                 promptHandler: (prompt: String, offset: Int) -> Unit) {
    val scope = AIAssistantServiceScope.getScope(this.project)
    scope.launch(Dispatchers.EDT) {
      val deferredPromptInlay = askPromptAsync(editor, offset, hint)
      // This event is published as soon as the inlay is added, before the user has submitted
      // anything.
      AIAssistantPlugin.getMessageBus(project).syncPublisher(AICodeGenerationListener.TOPIC)
        .onCodeGenerationPromptShown()
      val promptInlay = deferredPromptInlay.await()
      try {
        val prompt = promptInlay.prompt
        promptHandler(prompt.text, promptInlay.offset)
      }
      finally {
        // The finally block disposes the inlay even when the handler throws. Disposal also runs
        // the whenDisposed hook, which restores the floating toolbar.
        Disposer.dispose(promptInlay)
      }
    }
  }

  /**
   * Returns null when prepareAiForUse reports false or when the factory yields no interaction.
   * Note that the temporary chat session is already created before the factory is called.
   */
  suspend fun startInteraction(editor: Editor, prompt: String, offset: Int, sourceFile: PsiFile?,
                               activity: CompositeCodeGenerationActivity? = null): AIInplaceCodeGenerationInteraction? {
    if (!withContext(Dispatchers.EDT) { prepareAiForUse(project) }) {
      return null
    }
    val chatManager = project.service<ChatSessionHost>()
    val creationContext = newChatCreationContext(sourceFile)
    val chat = chatManager.createTempChatSession(creationContext)

    val interaction = AICodeGenerationInteractionFactory.createInteraction(project, editor, chat) ?: return null
    // The activity is set before the interaction is started on the EDT.
    interaction.activity = activity
    withContext(Dispatchers.EDT) { StartInteractionAction(this@AICodeGenerationService, chat, interaction, prompt, offset)() }
    return interaction
  }

  private fun newChatCreationContext(sourceFile: PsiFile?): ChatCreationContext = ChatCreationContext(ChatOrigin.AIAssistantTool,
                                                                                                      ChatSessionStorage.SourceAction.GENERATE_CODE_INPLACE,
                                                                                                      sourceFile)

  /**
   * Suspends until the prompt is submitted and throws cancellation if the inlay is disposed first.
   * Unlike showPrompt, this method leaves the returned inlay undisposed.
   */
  @RequiresEdt
  suspend fun askPrompt(editor: Editor,
                        offset: Int = editor.caretModel.offset,
                        hint: String? = null): Inlay<ComponentInlayRenderer<AiEditorBasePane<AICodeGenerationPrompt>>> =
    askPromptAsync(editor, offset, hint).await()

  /**
   * The returned deferred completes with the inlay when the prompt's installed action fires. Any
   * disposal of the inlay cancels it, but cancelling an already completed deferred has no effect.
   */
  private fun askPromptAsync(editor: Editor,
                             offset: Int,
                             hint: String?): Deferred<Inlay<ComponentInlayRenderer<AiEditorBasePane<AICodeGenerationPrompt>>>> {
    // Only one prompt per project is kept. Disposing the stored inlay cancels its deferred through
    // that inlay's own whenDisposed hook.
    project.getUserData(PROMPT_INLAY_KEY)?.let { inlay ->
      Disposer.dispose(inlay, false)
    }
    val deferred = CompletableDeferred<Inlay<ComponentInlayRenderer<AiEditorBasePane<AICodeGenerationPrompt>>>>()
    val prompt = AICodeGenerationPrompt(hint)
    val inlayProperties = InlayProperties().showAbove(false).showWhenFolded(true)
    // When addInlay returns null, nothing else is set up: the toolbar state is untouched and
    // nothing is stored.
    val promptInlay = AiEditorBasePane.addInlay(editor, offset, inlayProperties, prompt) ?: run {
      deferred.cancel()
      return deferred
    }
    // the floating toolbar is hidden while the prompt is shown and restored once the inlay is disposed
    val wasFloatingToolbarDisabled = CodeFloatingToolbar.isTemporarilyDisabled()
    CodeFloatingToolbar.temporarilyDisable()
    prompt.installActions(promptInlay) { deferred.complete(promptInlay) }
    IdeFocusManager.getInstance(project).requestFocus(prompt, false)
    // Moving focus away from the prompt abandons it by disposing the inlay, which cancels the
    // deferred.
    prompt.addFocusListener(promptInlay, object : FocusAdapter() {
      override fun focusLost(e: FocusEvent?) {
        Disposer.dispose(promptInlay, false)
      }
    })
    // Closing the editor also disposes the prompt inlay.
    EditorUtil.disposeWithEditor(editor, promptInlay)
    project.putUserData(PROMPT_INLAY_KEY, promptInlay)
    promptInlay.whenDisposed {
      CodeFloatingToolbar.temporarilyDisable(wasFloatingToolbarDisabled)
      deferred.cancel()
    }
    return deferred
  }
}
