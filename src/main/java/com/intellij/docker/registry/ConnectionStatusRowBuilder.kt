/*
 * Adds an initially empty text cell whose JEditorPane ConnectionStatusBinder then updates on each
 * status change.
 */
package com.intellij.docker.registry

import com.intellij.ui.dsl.builder.Row

internal class ConnectionStatusRowBuilder(private val configurable: DockerRegistryConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.text("").applyToComponent(ConnectionStatusBinder(configurable))
  }
}
