package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.util.execution.ParametersListUtil

/**
 * The `-v` values of a run configuration, typed as `[hostPath:]containerPath[:ro]` items separated by spaces
 * (a Windows host path keeps its drive colon).
 */
class DockerVolumeBindingsField(private val project: Project) : ExpandableTextField() {
  val bindings: List<DockerVolumeBindingImpl>
    get() = ParametersListUtil.parse(text).filter { it.isNotBlank() }.map(::parseBinding)

  /** Shows [bindings]; with [append] after those already shown. */
  fun setBindings(bindings: List<DockerVolumeBinding>, append: Boolean) {
    val shown = if (append) this.bindings else emptyList()
    text = ParametersListUtil.join((shown + bindings.map(::DockerVolumeBindingImpl)).map { it.toCommandLineString() })
  }

  /** The empty field shows a binding of [hostPath] (the project folder) as an example. */
  fun withSampleHostPath(hostPath: String?): DockerVolumeBindingsField = apply {
    emptyText.text = "${hostPath ?: project.name}:/data"
  }

  private fun parseBinding(item: String): DockerVolumeBindingImpl {
    val readOnly = item.endsWith(":ro")
    val spec = if (readOnly || item.endsWith(":rw")) item.dropLast(3) else item
    // The separator is the last colon that isn't a drive letter's
    val colon = spec.lastIndexOf(':').takeIf { it > 0 && !(it == 1 && spec[0].isLetter()) } ?: -1
    return if (colon < 0) DockerVolumeBindingImpl(spec, null, readOnly)
    else DockerVolumeBindingImpl(spec.substring(colon + 1), spec.substring(0, colon), readOnly)
  }
}
