/*
 * Supplies the details view of an images group runtime with one non-closable tab, which hosts an
 * image pull panel. The panel is created lazily on first access and registered with Disposer under
 * the tab, so disposing the tab disposes the panel too. pullImage forwards to that panel and
 * returns its future of auxiliary response details.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.util.Disposer

import java.util.concurrent.CompletableFuture
import java.util.function.Supplier

import javax.swing.JComponent

class DockerImagesGroupDetailsProvider(private val runtime: DockerGroupRuntime.ImagesGroup) : DockerRuntimeDetailsProvider {
  override val tabsHelpId: String = "docker.images.console"
  /**
   * Each call builds a new ImagePullTab, and that tab has its own lazily created panel.
   */
  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(ImagePullTab(tabManager, runtime))

  class ImagePullTab(tabManager: DockerTabManager, runtime: DockerGroupRuntime.ImagesGroup) : DockerDetailsTab<DockerGroupRuntime.ImagesGroup>(tabManager, runtime) {
    // Because the panel is lazy, calling pullImage before createComponent still builds and
    // registers the panel. Both paths then share the same instance.
    private val myPanel: ImagePullPanel by lazy {
      ImagePullPanel(project, runtime).also { Disposer.register(this, it) }
    }

    override val withBorder: Boolean = false
    override val title: Supplier<String> = DockerBundle.messagePointer("DockerImageGroupDetails.ImagePullTab.title")
    override val isClosable: Boolean = false
    override fun createComponent(): JComponent = myPanel.mainPanel

    // Left empty because the panel's cleanup happens through its Disposer registration under this
    // tab.
    override fun dispose() {}

    fun pullImage(tag: DockerRepoTag): CompletableFuture<List<DockerResponseItem.AuxDetail>> = myPanel.pullImage(tag)
  }
}
