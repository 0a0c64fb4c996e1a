package com.intellij.docker.runtimes

import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData

/**
 * The node of a compose project or service: its status icon and text, its name, and the status description beside it.
 */
internal class ComposePresentableDelegate(private val runtime: DockerRuntime) : Presentable {
  override fun getNodePresentation(state: ServiceViewItemState): PresentationData = PresentationData().also {
    val status = runtime.status
    it.setIcon(status.icon)
    it.presentableText = runtime.presentableName
    it.tooltip = status.text.get()
    status.description?.let { description -> it.locationString = description.get() }
  }
}
