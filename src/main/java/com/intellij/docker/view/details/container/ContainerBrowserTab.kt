/*
 * Details tab that hosts a DockerContainerBrowser for a running container. Each refresh removes
 * and disposes the browser when the runtime is not running, and otherwise creates one lazily, only
 * while the tab is selected; myBrowser holds it between refreshes. A new browser is registered
 * with Disposer under the tab's content and added to the centre of its component.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.content.Content
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.util.function.Supplier
import javax.swing.JComponent

class ContainerBrowserTab(tabManager: DockerTabManager, runtime: DockerApplicationRuntime) :
  DockerDetailsTab<DockerApplicationRuntime>(tabManager, runtime) {

  override val withBorder: Boolean = true

  override val title: Supplier<String> = DockerBundle.messagePointer("DockerContainerBrowserTab.displayName")

  override val isClosable: Boolean = true

  override fun createComponent(): JComponent =
    JBPanelWithEmptyText(BorderLayout())
      .withEmptyText(DockerBundle.message("DockerContainerBrowserTab.emptyText"))
      .withBorder(JBUI.Borders.empty())

  override fun refreshTab(selected: Boolean) {
    refreshTabNow(selected)
  }

  private fun refreshTabNow(selected: Boolean) {
    // A stopped runtime clears the tab whether or not it is selected.
    if (!runtime.isRunning()) {
      removeBrowser(content)
      return
    }

    if (selected) {
      // Created once; later selected refreshes reuse the existing browser.
      if (myBrowser == null) {
        myBrowser = createBrowser(runtime)
      }
    }
  }

  override fun dispose() {
    // Only drops the reference; the browser is disposed together with the content it was
    // registered under.
    myBrowser = null
  }

  private fun createBrowser(container: DockerApplicationRuntime): DockerContainerBrowser {
    return createBrowser(content, container)
  }

  private fun createBrowser(content: Content, container: DockerApplicationRuntime): DockerContainerBrowser {
    val browser = DockerContainerBrowser(project, container)
    Disposer.register(content, browser)
    content.component.add(browser, BorderLayout.CENTER)
    content.component.validate()
    content.component.repaint()
    return browser
  }

  private var myBrowser: DockerContainerBrowser? = null

  private fun removeBrowser(content: Content) {
    val browser = myBrowser
    if (browser != null) {
      content.component.removeAll()
      Disposer.dispose(browser)
      content.component.repaint()
    }
    // Reset in every case, so the next selected refresh of a running runtime builds a new browser.
    myBrowser = null
  }
}
