/*
 * Builds an option button whose main action shows a diff and whose dropdown applies the snippet.
 * Both actions wrap the same show-diff action.
 */
package com.intellij.ml.llm.core.chat.actions.codeSnippet.diff

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.components.JBOptionButton

class ShowDiffOptionButton(showDiffAction: AIAssistantShowDiffAction): JBOptionButton(null, null) {
  init {
    val text = LLMBundle.message("action.AIAssistant.ToolWindow.Snippet.ShowDiff.text")
    // Each closure receives this button, the shared action and its localized label.
    action = AIAssistantShowDiffActionCreateCustomComponentShowDiffOptionButtonClosure(this,showDiffAction,text)
    val text1 = LLMBundle.message("action.AIAssistant.ToolWindow.Snippet.Apply.text")
    val item = AIAssistantShowDiffActionCreateCustomComponentShowDiffOptionButtonApplyActionClosure(this, showDiffAction, text1)
    options = listOf(item)
  }


}
