/*
 * Adds one unlabeled row to a group panel, built by ConnectionStatusRowBuilder for the same
 * configurable.
 */
package com.intellij.docker.registry

import com.intellij.ui.dsl.builder.Panel

internal class ConnectionStatusGroupBuilder(private val configurable: DockerRegistryConfigurable) : (Panel) -> Unit {
  override fun invoke(group: Panel) {
    group.row(null, ConnectionStatusRowBuilder(configurable))
  }
}
