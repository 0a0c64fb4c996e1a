/*
 * Turns a library prompt into an editor intention that opens an AI chat. The prompt text is
 * resolved with product, language and selection values. The chat is tagged with the prompt's id
 * and statistics id. The message is sent at once unless the prompt waits for input. Built-in
 * prompts get their own family name and a higher priority.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.entryPoints

import com.intellij.idea.AppMode
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.core.getStatId
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariablesResolver
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.intentions.chat.AbstractChatIntention
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class AIAssistantPromptIntention(private val libraryPrompt: AIAssistantPrompt) : AbstractChatIntention() {

  /**
   * Built-in prompts add 100500 to their priority. For example, built-in priority 3 gives 100503,
   * while custom priority 3 stays 3.
   */
  fun getPriority(): Int {
    return if (libraryPrompt.isBuiltIn)
      100500 + libraryPrompt.priority.value
    else
      libraryPrompt.priority.value
  }

  fun isBuiltIn(): Boolean {
    return libraryPrompt.isBuiltIn
  }

  override fun getFamilyName(): String {
    if (isBuiltIn()) {
      return LLMBundle.getMessage("intention.category.small.on.selected.code")
    }
    else
      return LLMBundle.getMessage("intention.category.small.custom.prompt")
  }

  override fun getText(): String {
    return libraryPrompt.formattedName
  }

  @Suppress("UnstableApiUsage")
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    // Besides the base class checks, the intention is hidden when the IDE runs as a remote
    // development host.
    return super.isAvailable(project, editor, file) && !AppMode.isRemoteDevHost()
  }

  override fun getPrompt(project: Project, intentionTarget: ChatIntentionTarget): Prompt {
    // The language comes from the target file's language, not from the selected fragment.
    val language = intentionTarget.file.language.displayName
    val productName = ApplicationNamesInfo.getInstance().fullProductName
    val resolver = AIAssistantPromptLibraryVariablesResolver(libraryPrompt)
    // Each obsolete variable gets the same value as its current counterpart, so older prompts
    // resolve the same way. Both selection variables map to the literal $SELECTION, so that
    // placeholder survives resolution.
    return Prompt(resolver.resolve(mapOf(
      AIAssistantPromptLibraryVariable.PRODUCT to productName,
      AIAssistantPromptLibraryVariable.PRODUCT_NAME to productName,
      AIAssistantPromptLibraryVariable.SELECTION to "\$SELECTION",
      AIAssistantPromptLibraryVariable.SELECTION_RAW to "\$SELECTION",
      AIAssistantPromptLibraryVariable.LANGUAGE to language,
      AIAssistantPromptLibraryVariable.SELECTION_LANG to language)))
  }


  override fun getChatCreationContext(extraItems: List<ChatContextItem>,
                                      sourceFile: PsiFile?,
                                      selectionRange: RangeMarker?): ChatCreationContext {
    val sourceAction = libraryPrompt.getStatId()
    // Keeps the caller's extra items and appends one keyed by AIAssistantPrompt's qualified class
    // name that carries the prompt id.
    return ChatCreationContext(ChatOrigin.CustomIntention,
                               sourceAction,
                               sourceFile,
                               extraItems + ChatContextItem(AIAssistantPrompt::class.qualifiedName!!, libraryPrompt.id))
  }

  override fun sendMessageImmediately(): Boolean {
    // Prompts flagged waitForInput return false here, so their message is not sent immediately.
    return !libraryPrompt.waitForInput.value
  }
}
