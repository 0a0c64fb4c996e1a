/*
 * Holds two application-wide flags for the Docker log console, persisted to docker.xml. getState
 * copies the current flags into a fresh State, and loadState copies them back. Every assignment to
 * either flag, including those made by loadState, publishes settingsChanged on the application
 * message bus to SettingsChangeListener subscribers.
 */
package com.intellij.docker.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic
import kotlin.properties.Delegates

@State(name = "DockerConsoleSettings", storages = [Storage("docker.xml")])
@Service(Service.Level.APP)
class DockerConsoleSettings : PersistentStateComponent<DockerConsoleSettings.State> {

  /**
   * Obtained once at construction; calls on it reach every subscriber of TOPIC.
   */
  private val settingsChangePublisher: SettingsChangeListener =
    ApplicationManager.getApplication().messageBus.syncPublisher(SettingsChangeListener.TOPIC)

  /**
   * The observer runs on every assignment, even when the value is unchanged, so listeners can be
   * notified without a real change.
   */
  var enableFoldingForLogConsole: Boolean by Delegates.observable(true) { _, _, _ ->
    settingsChangePublisher.settingsChanged()
  }

  var showHeader: Boolean by Delegates.observable(true) { _, _, _ ->
    settingsChangePublisher.settingsChanged()
  }

  override fun getState(): State {
    val res = State()
    res.showHeader = showHeader
    res.enableFoldingForLogConsole = enableFoldingForLogConsole
    return res
  }

  override fun loadState(state: State) {
    // Two assignments here, so one load notifies listeners twice.
    this.showHeader = state.showHeader
    this.enableFoldingForLogConsole = state.enableFoldingForLogConsole
  }

  class State : BaseState() {
    var showHeader: Boolean by property(true)
    var enableFoldingForLogConsole: Boolean by property(true)
  }

  fun interface SettingsChangeListener {
    fun settingsChanged()
    companion object {
      @Topic.AppLevel
      val TOPIC: Topic<SettingsChangeListener> = Topic(SettingsChangeListener::class.java, Topic.BroadcastDirection.TO_CHILDREN)
    }
  }

  companion object {
    fun getInstance(): DockerConsoleSettings = service()
  }
}
