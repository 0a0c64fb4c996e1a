package com.intellij.docker.view

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.diagnostic.Logger

/**
 * Returns null when the runtime or its project is disposed, or when reading tabManager throws;
 * that failure is logged, not rethrown.
 */
private val DockerRuntime.tabManagerOrNull: DockerTabManager?
  get() {
    if (this.isDisposed) return null
    if (this.project.isDisposed) return null
    return runCatching { this.tabManager }.onFailure { Logger.getInstance(DockerRuntime::class.java).error(it) }.getOrNull()
  }

fun DockerRuntime.selectDetailsTab(tabName: String) {
  tabManagerOrNull?.selectTab(tabName)
}
