/*
 * Models one prompt-library entry whose editable settings live in MutableStateFlows, so UI code
 * can observe and change them in place, while id, createdAt and isBuiltIn stay fixed. The
 * companion builds fresh prompts, generateTitle derives a title from the content, and copy
 * snapshots the current flow values into a new instance.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core

import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariablesResolver
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Constructor arguments only seed the flows, so later reads and writes must go through each flow's
 * value.
 */
class AIAssistantPrompt(val id: String, val createdAt: Long, val isBuiltIn: Boolean, name: String, content: String, waitForInput: Boolean, showInPopup: Boolean, showInInput: Boolean, hasCustomTitle: Boolean, priority: Int) {
  val name: MutableStateFlow<String> = MutableStateFlow(name)
  val content: MutableStateFlow<String> = MutableStateFlow(content)
  val waitForInput: MutableStateFlow<Boolean> = MutableStateFlow(waitForInput)
  val showInInput: MutableStateFlow<Boolean> = MutableStateFlow(showInInput)
  val showInPopup: MutableStateFlow<Boolean> = MutableStateFlow(showInPopup)
  val hasCustomTitle: MutableStateFlow<Boolean> = MutableStateFlow(hasCustomTitle)
  val priority: MutableStateFlow<Int> = MutableStateFlow(priority)

  /**
   * Cuts the name to 30 characters with an ellipsis, then doubles each underscore, so my_prompt
   * becomes my__prompt.
   */
  @get:NlsSafe
  val formattedName: String
    get() = StringUtil.first(name.value, 30, true).replace("_", "__")

  fun generateTitle(): String {
    // Blank content yields "New Prompt". Otherwise the first 140 characters are taken without an
    // ellipsis and trimmed before placeholders are resolved.
    val title = if (content.value.isBlank()) {
      "New Prompt"
    }
    else {
      StringUtil.first(content.value, 140, false).trim().let {
              val product = ApplicationNamesInfo.getInstance().getFullProductName()
              // Product variables get the IDE's full product name, and language and selection
              // variables get the literal words "language" and "selection", so the title has
              // readable text in place of placeholders.
              AIAssistantPromptLibraryVariablesResolver(it).resolve(mapOf(
                AIAssistantPromptLibraryVariable.PRODUCT to product,
                AIAssistantPromptLibraryVariable.PRODUCT_NAME to product,
                AIAssistantPromptLibraryVariable.LANGUAGE to "language",
                AIAssistantPromptLibraryVariable.SELECTION_LANG to "language",
                AIAssistantPromptLibraryVariable.SELECTION_RAW to "selection",
                AIAssistantPromptLibraryVariable.SELECTION to "selection",
              )
              )
      }
    }

    return title
  }

  /**
   * Any non-empty content counts as edited, even whitespace only.
   */
  fun isEdited(): Boolean = content.value.isNotEmpty()

  fun copy(isNew: Boolean): AIAssistantPrompt {
    // The copy gets new flows holding the current values, so editing it leaves this prompt
    // untouched; isNew also gives it a random id and the current time in epoch seconds.
    return AIAssistantPrompt(
      id =  if (isNew) UUID.randomUUID().toString() else this.id,
      createdAt = if (isNew) System.currentTimeMillis() / 1000 else this.createdAt,
      isBuiltIn = isBuiltIn,
      name.value,
      content.value,
      waitForInput.value,
      showInPopup.value,
      showInInput.value,
      hasCustomTitle.value,
      priority.value,
    )
  }

  /**
   * Only id, createdAt, name, content, waitForInput and showInPopup are hashed, the same fields
   * equals compares. Changes to showInInput, hasCustomTitle or priority don't affect equality.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + createdAt.hashCode()
    result = 31 * result + name.value.hashCode()
    result = 31 * result + content.value.hashCode()
    result = 31 * result + waitForInput.value.hashCode()
    result = 31 * result + showInPopup.value.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as AIAssistantPrompt

    if (id != other.id) return false
    if (createdAt != other.createdAt) return false
    if (name.value != other.name.value) return false
    if (content.value != other.content.value) return false
    if (waitForInput.value != other.waitForInput.value) return false
    if (showInPopup.value != other.showInPopup.value) return false

    return true
  }

  companion object {
    const val MAX_PRIORITY: Int = 100500

    /**
     * The new prompt is a user prompt named "New Prompt" with empty content, shown in both popup
     * and input, not waiting for input, and at priority 0.
     */
    fun createEmpty(): AIAssistantPrompt {
      return AIAssistantPrompt(
        id =  UUID.randomUUID().toString(),
        createdAt = System.currentTimeMillis() / 1000,
        isBuiltIn = false,
        "New Prompt", "", false, true, true, false, priority = 0
      )
    }

    fun createWithText(text: String): AIAssistantPrompt {
      return createEmpty().apply {
        // Content must be set first because generateTitle reads it to build the name.
        content.value = text
        name.value = generateTitle()
      }
    }
  }
}
