/*
 * Editor action that asks for a prompt and generates code in place at the chosen offset. update
 * shows the action only in a real, writable file editor, when in-place interactions are available
 * and not on a remote dev host. actionPerformed checks that the assistant is active and ready,
 * hides the floating toolbar and shows the prompt. On submit it logs the start, runs the
 * interaction in the plugin's coroutine scope and logs a finish state whatever the outcome.
 */
package com.intellij.ml.llm.core.chat.actions.editor

import com.intellij.idea.AppMode
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.AIAssistantPlugin
import com.intellij.ml.llm.core.chat.interactions.inplace.AICodeGenerationInteractionFactory
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationService
import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.ml.llm.core.statistics.CodeGenerationFinishState
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.lang.LanguageUtil
import com.intellij.ui.codeFloatingToolbar.CodeFloatingToolbar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GenerateCodeInplaceAction : AnAction() {
  
  companion object {
    const val ID: String = "AIAssistant.Editor.GenerateCodeInplace"
    
    fun isActionAvailable(editor: Editor): Boolean =
      AICodeGenerationInteractionFactory.interactionAvailable &&
      EditorUtil.isRealFileEditor(editor) &&
      editor.document.isWritable &&
      !AppMode.isRemoteDevHost()
    
    internal fun getLoggerService() = CommonLoggerService.getInstance()
  }
  
  /**
   * update runs on a background thread, so isActionAvailable is evaluated off the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  
  override fun update(e: AnActionEvent) {
    with(e.presentation) {
      // With no editor the let yields null, which is not true, so the action is hidden and
      // disabled.
      isEnabledAndVisible = e.dataContext.getData(PlatformCoreDataKeys.EDITOR)?.let(::isActionAvailable) == true
    }
  }
  
  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
    if (!AIAssistantUIUtil.isAssistantActive(project)) return
    
    val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
    if (!prepareAiForUse(project)) return
    CodeFloatingToolbar.getToolbar(editor)?.scheduleHide()
    val psiFile = dataContext.getData(CommonDataKeys.PSI_FILE)
    val llmService = project.service<AICodeGenerationService>()
    // The callback gets the submitted prompt and the offset to generate at.
    llmService.showPrompt(editor, hint = LLMBundle.message("llm.codeGeneration.prompt.hint")) { prompt, offset ->
      val fileLanguage = LanguageUtil.getFileLanguage(editor.virtualFile) ?: psiFile?.language
      val logger = getLoggerService()
      val requestLogId = logger.logCodeGenerationStarted(
        project, fileLanguage, psiFile?.findElementAt(offset)?.javaClass
      )
      AIAssistantPlugin.getScope(project).launch {
        val file = editor.virtualFile
        // Stays NOT_AVAILABLE when startInteraction returns null, and the finally block then logs
        // that state.
        var state = CodeGenerationFinishState.NOT_AVAILABLE
        try {
          llmService.startInteraction(editor, prompt, offset, psiFile, requestLogId)?.apply {
            // Waits on the EDT. A cancellation is recorded as CLOSED and any other failure as
            // ERROR. Both are rethrown, so the file is not reopened.
            withContext(Dispatchers.EDT) {
              try {
                awaitFinished()
                state = CodeGenerationFinishState.ACCEPTED
              } catch (e: CancellationException) {
                state = CodeGenerationFinishState.CLOSED
                throw e
              } catch (e: Throwable) {
                state = CodeGenerationFinishState.ERROR
                throw e
              }
              // Reached only after awaitFinished returns normally, and reopens the edited file.
              FileEditorManager.getInstance(project).openFile(file!!, true, true)
            }
          }
        } finally {
          // Uses the same request id as the start log, so every started request gets a finish
          // entry.
          getLoggerService().logCodeGenerationFinished(requestLogId, state)
        }
      }
    }
  }
}
