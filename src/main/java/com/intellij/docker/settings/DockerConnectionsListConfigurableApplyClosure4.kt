/*
 * Predicate that tells whether a named configurable has unsaved edits by reading its isModified
 * property; one stateless shared instance serves every call.
 */
package com.intellij.docker.settings

import com.intellij.openapi.ui.NamedConfigurable

/**
 * Function reference to `NamedConfigurable::isModified`
 */
internal object DockerConnectionsListConfigurableApplyClosure4 : (NamedConfigurable<*>) -> Boolean {
  override fun invoke(configurable: NamedConfigurable<*>): Boolean = configurable.isModified
}
