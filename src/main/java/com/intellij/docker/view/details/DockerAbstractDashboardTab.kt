/*
 * Base for a dashboard tab that has no border, cannot be closed and shares one fixed title, with
 * its component supplied by a Scaffold the subclass builds.
 */
package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.ui.content.Content
import java.util.function.Supplier
import javax.swing.JComponent

abstract class DockerAbstractDashboardTab<T : DockerRuntime>(tabManager: DockerTabManager,
                                                             runtime: T,
                                                             preferredPosition: Int? = null)
  : DockerDetailsTab<T>(tabManager, runtime, preferredPosition) {
  override val withBorder: Boolean = false

  override val title: Supplier<String> = TITLE

  override val isClosable: Boolean = false

  companion object {
    val TITLE: Supplier<String> = DockerBundle.messagePointer("DockerDashboardTab.title")
  }

  protected abstract fun createScaffold(): Scaffold

  /**
   * Lazy, so createScaffold runs once, on the first createComponent or refreshTab call, whichever
   * comes first.
   */
  private val myScaffold: Scaffold by lazy { createScaffold() }

  private var myContent: Content? = null

  final override fun createComponent(): JComponent = myScaffold.component

  override fun dispose() {
  }

  /**
   * Refreshes whether or not the tab is selected.
   */
  override fun refreshTab(selected: Boolean) {
    myScaffold.refresh()
  }
}
