/*
 * Names the two places where prompt library actions are shown.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.entryPoints

enum class AIAssistantPromptLibraryIntentionsPlace {
  MainEditor, ToolWindow
}
