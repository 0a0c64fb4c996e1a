package com.intellij.docker.runtimes

import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import org.jetbrains.annotations.NonNls

/**
 * The detail tabs a runtime shows in the Services view, and the help topic of its tab manager.
 */
fun interface DockerRuntimeDetailsProvider {
  fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>>

  @get:NonNls
  val tabsHelpId: String?
    get() = null

  companion object {
    /**
     * For runtimes that show no details.
     */
    val NO_DETAILS: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider { emptyList() }
  }
}
