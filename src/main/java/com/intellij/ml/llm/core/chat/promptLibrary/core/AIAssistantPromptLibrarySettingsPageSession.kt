/*
 * Holds the editable state of a prompt library settings page: a list model of prompts, a set of
 * newly created ones, a flow with the selected prompt and a channel of per-prompt updates. reset
 * reloads the model from the library service on the session's scope and tries to keep the
 * selection by id. createPrompt, copyCurrent and delete change the model and mark the session
 * modified, and apply writes the kept prompts back. Every selection change goes through
 * updateSelected, and dispose cancels the scope, which also stops the selection collector started
 * in init.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core

import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.util.childScope
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import javax.swing.DefaultListModel
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AIAssistantPromptLibrarySettingsPageSession(project: Project) : Disposable {
  val cs: CoroutineScope = AIAssistantServiceScope.getScope(project).childScope(CoroutineName("AIAssistantPromptLibrarySettingsPageSession"))
  private val firstElementUpdateCtx = CoroutineName("PromptLibraryCurrentSelectedPromptUpdate")

  private val mainService get() = AIAssistantPromptLibraryService.getInstance()

  val selectedPrompt: MutableStateFlow<AIAssistantPrompt?> = MutableStateFlow(null)
  val selectedPromptUpdates: Channel<Pair<AIAssistantPrompt, AIAssistantPromptUpdates>> = Channel()

  val model: DefaultListModel<AIAssistantPrompt> = DefaultListModel()
  private val newItems = mutableSetOf<AIAssistantPrompt>()

  internal var isModified = false

  init {
    val lastUpdateJob = AtomicReference<Job?>()

    // The collector runs on the session scope for its whole life and receives each new
    // selectedPrompt value.
    cs.launch {
      selectedPrompt.collect(AIAssistantPromptLibrarySettingsPageSessionClosure1x1(lastUpdateJob, this, this@AIAssistantPromptLibrarySettingsPageSession))
    }
  }

  fun reset(configure: (AIAssistantPromptLibrarySettingsPageSession) -> Unit) {
    cs.launch {
      val oldSelectedValueId = selectedPrompt.value?.id

      model.clear()
      model.addAll(mainService.getAllPrompts().map { it.copy(false) })
      newItems.clear()
      isModified = false

      // Example: if the prompt with the old id is still loaded it is reselected; otherwise the
      // first prompt is chosen, or null when the service returns none.
      val newSelected = model.elements().asSequence().firstOrNull {it.id == oldSelectedValueId } ?: model.firstElementOrNull()
      updateSelected(newSelected)

      configure(this@AIAssistantPromptLibrarySettingsPageSession)
    }
  }

  fun apply() {
    // Prompts whose name is empty get a generated title before the list is handed to updateAll.
    val updated = getPrompts().map {
      val name = it.name
      val value = name.value
      name.value = if (value.isEmpty()) {
        it.generateTitle()
      } else {
        value
      }
      it
    }

    mainService.updateAll(updated)
    newItems.clear()
    isModified = false
  }

  private var lastUpdateSelectedJob: Job? = null

  private fun updateSelected(selected: AIAssistantPrompt?) {
    // Cancelling the pending job means that when selections come quickly, only the latest one
    // reaches selectedPrompt.
    lastUpdateSelectedJob?.cancel()
    lastUpdateSelectedJob = cs.launch(firstElementUpdateCtx) {
      selectedPrompt.value = selected
    }
  }

  fun createPrompt(newPrompt: AIAssistantPrompt = AIAssistantPrompt.createEmpty()): AIAssistantPrompt {
    // New prompts go to index 0, so they appear at the top of the list.
    model.add(0, newPrompt)
    newItems.add(newPrompt)
    isModified = true
    updateSelected(newPrompt)

    return newPrompt
  }

  fun copyCurrent(): AIAssistantPrompt? {
    val currentNew = selectedPrompt.value?.copy(isNew = true)
    currentNew?.also {
      it.name.value = "Copy of ${it.formattedName}"
      createPrompt(it)
    }

    isModified = true
    return currentNew
  }

  fun deleteCurrent() {
    selectedPrompt.value?.run {
      delete(id)
    }

    // firstElement throws on an empty list model; firstElementOrNull yields null so nothing is
    // selected after the last prompt is removed.
    updateSelected(model.firstElementOrNull())
  }

  fun delete(id: String) {
    // An unknown id gives -1, which leaves the model and the modified flag unchanged.
    val idx = model.elements().asSequence().withIndex().firstOrNull { it.value.id == id }?.index ?: -1
    if (idx != -1) {
      model.remove(idx)
      isModified = true
    }
  }

  // Newly created prompts are only kept once they have been edited.
  fun getPrompts(): List<AIAssistantPrompt> = Collections.list(model.elements()).filter {
    it !in newItems || (it in newItems && it.isEdited())
  }

  /**
   * Any new prompt counts as a change, even one that getPrompts would drop because it is unedited.
   */
  fun isModified(): Boolean = newItems.isNotEmpty() || isModified

  override fun dispose() {
    cs.cancel()
  }

  private fun <E> DefaultListModel<E>.firstElementOrNull(): E? =
    if (elements().hasMoreElements()) firstElement() else null
}
