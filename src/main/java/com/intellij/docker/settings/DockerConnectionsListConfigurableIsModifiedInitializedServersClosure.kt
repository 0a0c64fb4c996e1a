/*
 * Predicate holding one connections list configurable and forwarding each named configurable to
 * its isInitialized check, returning that answer unchanged.
 */
package com.intellij.docker.settings

import com.intellij.openapi.ui.NamedConfigurable

internal class DockerConnectionsListConfigurableIsModifiedInitializedServersClosure(
  private val receiver : DockerConnectionsListConfigurable,
) : (NamedConfigurable<*>) -> Boolean {
  override fun invoke(configurable: NamedConfigurable<*>): Boolean = receiver.isInitialized(configurable);
}
