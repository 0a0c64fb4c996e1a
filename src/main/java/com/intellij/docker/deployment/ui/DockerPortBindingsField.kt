package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.util.execution.ParametersListUtil

/**
 * The `-p` values of a run configuration, typed as `[hostIp:][hostPort:]containerPort[/protocol]` items separated by spaces;
 * items that don't read as a binding are left out of [bindings].
 */
class DockerPortBindingsField : ExpandableTextField() {
  val bindings: List<DockerPortBindingImpl>
    get() = ParametersListUtil.parse(text).mapNotNull { runCatching { DockerPortBindingImpl.fromString(it) }.getOrNull() }

  /** Shows [bindings]; with [append] after those already shown. */
  fun setBindings(bindings: List<DockerPortBinding>, append: Boolean) {
    val shown = if (append) this.bindings else emptyList()
    text = ParametersListUtil.join((shown + bindings.map(::DockerPortBindingImpl)).map { it.toCommandLineString() })
  }
}
