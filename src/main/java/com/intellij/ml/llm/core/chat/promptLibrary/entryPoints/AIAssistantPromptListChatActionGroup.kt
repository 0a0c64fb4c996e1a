/*
 * Builds the chat tool-window popup that lists prompt-library prompts and, when one is picked,
 * fills the chat input editor with its resolved text. getChildren takes the parent group's
 * children and keeps only prompt actions whose prompt is flagged to show in the input. It always
 * ends the list with a separator and the settings action, and shows a disabled placeholder when no
 * prompts remain. doAction resolves the prompt's variables and replaces the editor's whole
 * document inside a write action.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.entryPoints

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariablesResolver
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.editor.Editor
import com.intellij.util.getApplication
import com.intellij.util.containers.toArray

class AIAssistantPromptListChatActionGroup : AIAssistantPromptListActionGroup(AIAssistantPromptLibraryIntentionsPlace.ToolWindow) {
  /**
   * Disabled placeholder row that is shown only when no prompt qualifies, so its empty
   * actionPerformed is never reached.
   */
  private val noPromptsAction = object : AnAction() {
    override fun update(e: AnActionEvent) {
      e.presentation.text = LLMBundle.message("promptlibrary.actions.list.noprompts")
      e.presentation.isEnabled = false
    }

    override fun actionPerformed(e: AnActionEvent) {
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // The second filterIsInstance only re-types the list as AnAction so it can become an
    // Array<AnAction>.
    val actions = super.getChildren(e)
      .filterIsInstance<AIAssistantPromptAction>()
      .filter { it.prompt.showInInput.value }
      .filterIsInstance<AnAction>()
      .toArray(emptyArray<AnAction>())
    // For example, two visible prompts give four entries: both prompts, a separator and the
    // settings action.
    return if (actions.isNotEmpty()) actions + Separator.getInstance() + AIAssistantPromptListOpenSettingsAction
    else arrayOf(noPromptsAction, Separator.getInstance(), AIAssistantPromptListOpenSettingsAction)
  }

  override fun update(e: AnActionEvent) {
    e.presentation.icon = MLLlmIcons.Bookmarks
    e.presentation.text = LLMBundle.message("promptlibrary.actions.list")
  }

  override fun doAction(e: AnActionEvent, prompt: AIAssistantPrompt) {
    // Throws when the event carries no editor, so picking a prompt only works where an editor is
    // in the data context.
    val editor: Editor = e.getData(PlatformDataKeys.EDITOR) ?: throw IllegalStateException("This action requires editor")
    val productName = ApplicationNamesInfo.getInstance().fullProductName
    val resolver = AIAssistantPromptLibraryVariablesResolver(prompt)
    // The product name fills both product variables, while language and selection get literal
    // placeholder text instead of real values.
    val resolved = resolver.resolve(
      mapOf(
        AIAssistantPromptLibraryVariable.PRODUCT to productName,
        AIAssistantPromptLibraryVariable.PRODUCT_NAME to productName,
        AIAssistantPromptLibraryVariable.LANGUAGE to "<language>",
        AIAssistantPromptLibraryVariable.SELECTION_LANG to "<language>",
        AIAssistantPromptLibraryVariable.SELECTION to "<code>",
        AIAssistantPromptLibraryVariable.SELECTION_RAW to "<code>"
      )
    )

    // Document changes must run under a write action, and setText discards whatever the input
    // already held.
    getApplication().runWriteAction {
      editor.document.setText(resolved)
    }
  }

  override fun isPopup(): Boolean = true
}
