/*
 * Wraps a child component in a Scaffold, optionally preceded by a header segment that the subclass
 * builds in createHeader. The header is built only if showHeader holds when the scaffold runs its
 * builder. Afterwards the settings listener merely toggles that header's visibility, so if none
 * was built, none appears later.
 */
package com.intellij.docker.view.details

import com.intellij.docker.settings.DockerConsoleSettings
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.MessageBusConnection
import javax.swing.JComponent

abstract class DockerComponentWithHeader(childComponent: JComponent): Disposable {
  private var myHeaderSegment: Scaffold.SimpleSegment? = null

  private val mySettings: DockerConsoleSettings = DockerConsoleSettings.getInstance()

  /**
   * Connected with this object as parent disposable, so the settings subscription ends when it is
   * disposed.
   */
  private val myMessageBusConnection: MessageBusConnection = ApplicationManager.getApplication().messageBus.connect(this)

  private val myScaffold = Scaffold {
    if (mySettings.showHeader) {
      myHeaderSegment = createHeader(this)
    }

    customSegment(childComponent)
  }

  val component: JComponent = myScaffold.component

  init {
    myMessageBusConnection.subscribe(DockerConsoleSettings.SettingsChangeListener.TOPIC, DockerConsoleSettings.SettingsChangeListener {
      myHeaderSegment?.component?.isVisible = mySettings.showHeader
    })
  }

  protected abstract fun createHeader(scaffold: Scaffold): Scaffold.SimpleSegment

  fun refresh() {
    myScaffold.refresh()
  }

  override fun dispose() {
  }
}
