/*
 * Edits one Docker server connection as a named entry. The name is kept in a local copy that a
 * text field is bound to, and the connection details are handled by a DockerConnectionConfigurable
 * delegate whose component sits below the name row. apply and reset act on both, first writing or
 * restoring the server name and then forwarding to the delegate. Name edits notify registered
 * listeners, and disposing this also disposes the delegate.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.bindText
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import javax.swing.Icon
import javax.swing.JComponent
import kotlin.properties.Delegates

class DockerNamedConnectionConfigurable(val server: RemoteServer<DockerCloudConfiguration>) : NamedConfigurable<RemoteServer<DockerCloudConfiguration>>(), CheckedDisposable {
  private val myDelegate = DockerConnectionConfigurable(server.configuration)
  private val myNameChangeListeners: MutableList<() -> Unit> = mutableListOf()
  @Volatile
  private var myIsDisposed = false
  private var myNameField: JBTextField? = null


  init {
    // Registering the delegate as a child means disposing this configurable disposes it too.
    Disposer.register(this, myDelegate)
  }

  /**
   * Any assignment, whether from the bound field, setDisplayName or reset, runs the listeners in
   * registration order, even when the name is unchanged.
   */
  private var myDisplayName : String by Delegates.observable(server.name) { _, _, _ ->
    myNameChangeListeners.forEach {
      (it)()
    }
  }

  /**
   * Returns this so registrations can be chained after construction.
   */
  fun withNameChangeListener(l: () -> Unit): DockerNamedConnectionConfigurable {
    myNameChangeListeners.add(l)
    return this
  }

  override fun disposeUIResources() {
    super.disposeUIResources()
    myNameChangeListeners.clear()
    // The guard keeps dispose from running twice if this was already disposed elsewhere.
    if (!isDisposed) {
      Disposer.dispose(this)
    }
  }

  override fun apply() {
    server.name = myDisplayName
    myDelegate.apply()
  }

  override fun isModified(): Boolean {
    if (myDisplayName != server.name) {
      return true
    }
    return myDelegate.isModified
  }

  /**
   * The edited name is restored to the server name, then the delegate is reset.
   */
  override fun reset() {
    myDisplayName = server.name
    // The field is null until createOptionsPanel has run, so before that only the local copy is
    // restored.
    myNameField?.text = server.name
    myDelegate.reset()
  }

  override fun getDisplayName(): String {
    return myDisplayName
  }

  override fun setDisplayName(name: String) {
    myDisplayName = name
  }

  override fun getEditableObject(): RemoteServer<DockerCloudConfiguration> {
    return server
  }

  override fun getBannerSlogan(): String {
    return server.name
  }

  override fun getIcon(expanded: Boolean): Icon {
    return server.type.icon
  }

  override fun createOptionsPanel(): JComponent {
    return panel {
      row {
        myNameField = textField().label(DockerBundle.message("configurable.DockerEnvVarConfigurable.name.text")).align(Align.FILL).component.apply { bindText(::myDisplayName, this@DockerNamedConnectionConfigurable) }
      }
      row {
        cell(myDelegate.createComponent()).align(Align.FILL)
      }.resizableRow()
    }
  }

  override fun dispose() {
    myIsDisposed = true
    myNameChangeListeners.clear()
  }

  override fun isDisposed(): Boolean {
    return myIsDisposed
  }

  override fun getHelpTopic(): String {
    return server.type.helpTopic
  }
}
