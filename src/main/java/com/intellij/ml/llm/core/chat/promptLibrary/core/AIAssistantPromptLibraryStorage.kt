/*
 * Keeps an application-wide map of stored prompts keyed by id, which the platform persists to an
 * XML file through getState and loadState. On first start, when nothing has been persisted,
 * noStateLoaded seeds two built-in prompts. When state is loaded, migrations run on it before it
 * replaces the in-memory state. The extension function maps a prompt's id to a statistics source
 * action.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.getDollarVariable
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/**
 * Set on new and migrated states; runMigrations compares loaded versions against it.
 */
private const val PROMPT_LIBRARY_STORAGE_LAST_VERSION = 2

/**
 * Only the two built-in ids get their own actions; any other id, including every user prompt, maps
 * to PROMPT_LIBRARY.
 */
fun AIAssistantPrompt.getStatId(): ChatSessionStorage.SourceAction {
  return when (this.id) {
    AIAssistantPromptLibraryStorage.FIND_PROBLEMS_ID -> ChatSessionStorage.SourceAction.FIND_PROBLEMS_INTENTION
    AIAssistantPromptLibraryStorage.NEW_CHAT_ID -> ChatSessionStorage.SourceAction.CUSTOM_CHAT
    else -> ChatSessionStorage.SourceAction.PROMPT_LIBRARY
  }
}

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(name = "AIAssistantPromptLibraryStorage", storages = [Storage("AIAssistantPromptLibraryStorage.xml")])
class AIAssistantPromptLibraryStorage : PersistentStateComponent<AIAssistantPromptLibraryStorage.State> {
  private var myState: State = State()

  companion object {
    const val FIND_PROBLEMS_ID = "builtin_findproblems"
    const val NEW_CHAT_ID = "builtin_newchat"

    fun getInstance(): AIAssistantPromptLibraryStorage {
      return service()
    }

    // Returns null for any id other than the two built-ins.
    fun localizeId(id: String): String? {
      return when (id) {
        FIND_PROBLEMS_ID -> LLMBundle.message("prompt.${FIND_PROBLEMS_ID}")
        NEW_CHAT_ID -> LLMBundle.message("prompt.${NEW_CHAT_ID}")
        else -> null
      }
    }

    private fun createPrompt(id: String, prompt: String, priority: Int, waitForInput: Boolean = false): AIAssistantStoredPrompt {
      // The non-null assertion means this may only be called with a built-in id; positionally, the
      // flags show the prompt in the popup but not in input, and mark it as custom-titled and
      // built-in.
      return AIAssistantStoredPrompt(id, 0, localizeId(id)!!, prompt, waitForInput, true, false, true, true, priority)
    }
  }

  class State {
    var version = PROMPT_LIBRARY_STORAGE_LAST_VERSION
    var prompts: MutableMap<String, AIAssistantStoredPrompt> = mutableMapOf()
  }

  override fun getState(): State {
    return myState
  }

  override fun loadState(state: State) {
    runMigrations(state)

    myState = state
  }

  /**
   * Returns true if a prompt with the same id was overwritten, false if it was newly added.
   */
  fun save(prompt: AIAssistantStoredPrompt): Boolean {
    val replaced = myState.prompts.containsKey(prompt.id)
    myState.prompts[prompt.id] = prompt

    return replaced
  }

  /**
   * The clear drops prompts missing from the list; with duplicate ids, the last one wins.
   */
  fun saveAll(prompts: List<AIAssistantStoredPrompt>) {
    myState.prompts.clear()
    prompts.forEach { myState.prompts[it.id] = it }
  }

  fun get(id: String): AIAssistantStoredPrompt? {
    return myState.prompts[id]
  }

  /**
   * The list is new, but its prompt objects are the stored, mutable ones.
   */
  fun getAll(): List<AIAssistantStoredPrompt> {
    return myState.prompts.values.toList()
  }

  /**
   * The find-problems prompt gets priority 30; the new-chat prompt gets 20 and waits for input.
   */
  override fun noStateLoaded() {
    // Fill out state with default values if it's the first start
    listOf(
      createPrompt(
        FIND_PROBLEMS_ID,
        "Find potential problems in ${AIAssistantPromptLibraryVariable.SELECTION.getDollarVariable()}",
        30),
      createPrompt(NEW_CHAT_ID, AIAssistantPromptLibraryVariable.SELECTION.getDollarVariable(), 20, true),
    ).forEach { myState.prompts[it.id] = it }
  }

  private fun runMigrations(state: State) {
    // The check includes version 2 itself, so this runs on every load; removing an absent key
    // changes nothing.
    if (state.version <= 2) {
      // Remove old 'builtin_refactoring' prompt.
      state.prompts.remove("builtin_refactoring")
    }
    state.version = PROMPT_LIBRARY_STORAGE_LAST_VERSION
  }

}
