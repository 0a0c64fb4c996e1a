/*
 * Project-level service that stores LLMProjectSettings in the workspace file. The platform reads
 * getState when saving and calls loadState to replace the whole state object. isTurnedOn and
 * setTurnedOn act on whichever object is current, so a later load discards earlier writes.
 * fireSettingsChanged publishes on the project's message bus to LLMProjectSettingsListener
 * subscribers.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(name = "LLMProjectSettings", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class LLMProjectSettingsManager : PersistentStateComponent<LLMProjectSettings> {

  private var state = LLMProjectSettings()

  override fun getState(): LLMProjectSettings = state

  override fun loadState(newState: LLMProjectSettings) {
    state = newState
  }

  fun isTurnedOn(): Boolean = state.isTurnedOn

  fun setTurnedOn(value: Boolean) {
    state.isTurnedOn = value
  }

  companion object {
    fun getInstance(project: Project): LLMProjectSettingsManager = project.service()

    /**
     * syncPublisher delivers to subscribers on the calling thread before this call returns.
     */
    fun fireSettingsChanged(project: Project) = project.messageBus.syncPublisher(LLMProjectSettingsListener.TOPIC).settingsChanged()
  }
}
