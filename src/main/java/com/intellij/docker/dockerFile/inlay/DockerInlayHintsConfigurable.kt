/*
 * Supplies the settings UI for the Docker inlay hints as an empty Kotlin UI DSL panel, so the
 * change listener is ignored.
 */
package com.intellij.docker.dockerFile.inlay

import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent

internal class DockerInlayHintsConfigurable : ImmediateConfigurable {

  override fun createComponent(listener: ChangeListener): JComponent {
    return panel {
      // Intentionally empty: there are no settings to show
    }
  }

}
