/*
 * Holds application-wide view options of the single-response console, persisted to http-client.xml
 * with roaming disabled. Each public property reads and writes one field of ConsoleState. Because
 * BaseState tracks changes to its delegated properties, a toggle from the toolbar is saved by the
 * platform.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/**
 * View settings of the single response console, toggled from its toolbar.
 */
@Service(Service.Level.APP)
@State(
  name = "HttpSingleResponseConsoleSettings",
  storages = [Storage(value = "http-client.xml", roamingType = RoamingType.DISABLED)],
  category = SettingsCategory.TOOLS
)
class HttpSingleResponseConsoleSettings : SimplePersistentStateComponent<HttpSingleResponseConsoleSettings.ConsoleState>(ConsoleState()) {
  var isMethodShown: Boolean
    get() = state.methodShown
    set(value) {
      state.methodShown = value
    }

  var areLineNumbersShown: Boolean
    get() = state.lineNumbersShown
    set(value) {
      state.lineNumbersShown = value
    }

  var pdfPreviewInlineIsEnabled: Boolean
    get() = state.pdfPreviewInline
    set(value) {
      state.pdfPreviewInline = value
    }

  var isFoldHeadersByDefault: Boolean
    get() = state.foldHeaders
    set(value) {
      state.foldHeaders = value
    }

  /**
   * Defaults: the method and line numbers are hidden, while inline PDF preview and folded headers
   * are on. These hold until the user toggles them.
   */
  class ConsoleState : BaseState() {
    var methodShown by property(false)
    var lineNumbersShown by property(false)
    var pdfPreviewInline by property(true)
    var foldHeaders by property(true)
  }

  companion object {
    /**
     * getInstance is static for Java callers, and service() returns the single application-level
     * instance.
     */
    @JvmStatic
    fun getInstance(): HttpSingleResponseConsoleSettings = service()
  }
}
