/*
 * Adapts the tab's onAddTagAction into a no-argument function.
 */
package com.intellij.docker.view.details.image

class DockerImageDashboardTabCreateScaffoldClosure1x2x1x1(private val tab: DockerImageDashboardTab) : () -> Unit {
  override fun invoke() {
    tab.onAddTagAction()
  }
}
