/*
 * Opens the prompt library settings from the EDT. With a prompt, it builds a standalone settings
 * dialog whose configurable passes that prompt to the session controller's createPrompt. Without a
 * prompt, it opens the IDE settings dialog at this configurable.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.settings

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresEdt

@RequiresEdt
fun openAiAssistantPromptLibrarySettings(project: Project, newPrompt: AIAssistantPrompt? = null) {
  if (newPrompt != null) {
    // The lambda receives the session controller and creates newPrompt in it.
    val configurable = AIAssistantPromptLibraryConfigurable(project, true) { sessionController ->
      sessionController.createPrompt(newPrompt)
    }
    val dialog = SettingsDialogFactory.getInstance().create(project, ShowSettingsUtilImpl.createDimensionKey(configurable), configurable, false, false)
    // A fixed 500 by 500 size is set after the dialog is created and before it is shown.
    dialog.setSize(500, 500)
    dialog.show()
  }
  else {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, AIAssistantPromptLibraryConfigurable::class.java)
  }
}
