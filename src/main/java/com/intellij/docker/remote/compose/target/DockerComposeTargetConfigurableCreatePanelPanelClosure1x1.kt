/*
 * Returns the configurable's primary language, read afresh on each call rather than captured when
 * the closure is built.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.execution.target.LanguageRuntimeType

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x1(private val configurable: DockerComposeTargetConfigurable) : () -> LanguageRuntimeType<*>? {

  override fun invoke(): LanguageRuntimeType<*>? {
    return configurable.primaryLanguage
  }
}
