package com.intellij.ml.llm.core.chat.promptLibrary.settings

import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt

// List title of a prompt: its name, or a generated title when the name is empty.
internal object AIAssistantPromptLibraryConfigurableGetSidebarComponentListClosure1x1x1 : (AIAssistantPrompt) -> String? {
  /**
   * Falls back to a generated title only when the name is an empty string.
   */
  override fun invoke(prompt: AIAssistantPrompt): String? =
    prompt.name.value.ifEmpty { prompt.generateTitle() }
}
