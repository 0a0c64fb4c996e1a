/*
 * Stores the given language, null included, as the configurable's primary language, the same
 * property the matching getter closure reads back.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.execution.target.LanguageRuntimeType

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x2(private val configurable: DockerComposeTargetConfigurable) : (LanguageRuntimeType<*>?) -> Unit {

  override fun invoke(language: LanguageRuntimeType<*>?) {
    configurable.primaryLanguage = language
  }
}
