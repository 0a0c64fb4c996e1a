/*
 * Predicate bound to one connections list configurable that asks it, through isInitialized,
 * whether each given named configurable has been initialized.
 */
package com.intellij.docker.settings

import com.intellij.openapi.ui.NamedConfigurable

internal class DockerConnectionsListConfigurableApplyInitializedServersClosure(
  private val receiver : DockerConnectionsListConfigurable,
) : (NamedConfigurable<*>) -> Boolean {
  override fun invoke(configurable: NamedConfigurable<*>): Boolean = receiver.isInitialized(configurable)
}
