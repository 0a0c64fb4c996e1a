/*
 * Restarts code analysis for a project whenever a combined state of three flags changes: the v2
 * toolbar setting, a registry flag that forces the v2 run line marker, and whether debugging is
 * enabled. A project-level service keeps the last seen state and checks it again after any
 * registry value change and whenever a debugger extension is added or removed. Only a real change
 * launches a restart in the service's coroutine scope.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.httpClient.http.request.debug.HttpRequestDebugger
import com.intellij.httpClient.http.request.debug.HttpRequestDebuggerUtils
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.util.getApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
internal class HttpRequestRunLineMarkerV2EnablingListener(
  private val project: Project,
  private val scope: CoroutineScope,
) : Disposable {
  /**
   * Data class equality compares all three flags, which the bail-out checks rely on.
   */
  data class EnablingState(
    val toolbar: Boolean,
    val forced: Boolean,
    val debuggers: Boolean,
  )

  /**
   * Set when the service is built, so the first change is measured against the startup state.
   */
  @Volatile
  private var previousEnablingState: EnablingState = currentEnablingState()

  init {
    /**
     * Fires for every registry key, not just this flag, so the whole state is compared before
     * acting.
     */
    getApplication().messageBus.connect(this).subscribe(
      RegistryManager.TOPIC,
      object : RegistryValueListener {
        override fun afterValueChanged(value: RegistryValue) {
          val nextState = currentEnablingState()
          // Bail-out to avoid unnecessary restarts if the gate didn't really change.
          if (previousEnablingState == nextState) return
          // Update the cached state to avoid restarts.
          previousEnablingState = nextState
          scope.launch {
            DaemonCodeAnalyzer.getInstance(project).restart()
          }
        }
      })

    // Handle plugin installations/uninstallations.
    HttpRequestDebugger.EP_NAME.addExtensionPointListener(
      object : ExtensionPointListener<HttpRequestDebugger> {
        override fun extensionAdded(extension: HttpRequestDebugger, pluginDescriptor: PluginDescriptor) {
          checkState()
        }

        override fun extensionRemoved(extension: HttpRequestDebugger, pluginDescriptor: PluginDescriptor) {
          checkState()
        }
      },
      this
    )
  }

  /**
   * Same compare, update and restart steps as the registry listener, used for debugger extension
   * changes.
   */
  private fun checkState() {
    val nextState = currentEnablingState()
    if (previousEnablingState == nextState) return
    previousEnablingState = nextState
    scope.launch {
      DaemonCodeAnalyzer.getInstance(project).restart()
    }
  }

  /**
   * Empty, because the service only serves as the parent that ends the bus connection and
   * extension listener.
   */
  override fun dispose() {}

  companion object {
    /**
     * Repeated calls return the same service instance, so listeners are registered once per
     * project.
     */
    fun listenFor(project: Project) {
      // Requesting the service instantiates it, which starts the listening.
      project.service<HttpRequestRunLineMarkerV2EnablingListener>()
    }

    fun currentEnablingState(): EnablingState {
      return EnablingState(
        toolbar = HttpClientNotificationPanelProvider.isToolbarV2Enabled(),
        forced = isV2RunLineMarkerForced(),
        debuggers = HttpRequestDebuggerUtils.isDebugEnabled()
      )
    }

    fun isV2RunLineMarkerForced(): Boolean {
      return Registry.`is`("http.client.run.line.marker.force.v2")
    }
  }
}
