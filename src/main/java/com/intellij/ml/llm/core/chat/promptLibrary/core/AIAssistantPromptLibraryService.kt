package com.intellij.ml.llm.core.chat.promptLibrary.core

private fun AIAssistantPrompt.toStored(): AIAssistantStoredPrompt {
  return AIAssistantStoredPrompt(id, createdAt, name.value, content.value, waitForInput.value, showInPopup.value, showInInput.value, hasCustomTitle.value, isBuiltIn, priority.value)
}

private fun AIAssistantStoredPrompt.toNormal(): AIAssistantPrompt {
  // Built-in prompts show a localized name for their id when one exists, else the stored name.
  val localizedName = if (isBuiltIn) AIAssistantPromptLibraryStorage.localizeId(id) ?: this.name else this.name
  return AIAssistantPrompt(id, createdAt, isBuiltIn, localizedName, content, waitForInput, showInPopup, showInInput, hasCustomTitle, priority)
}
