/*
 * Callback given a Docker server combo. It registers a listener that revalidates and repaints the
 * configurable's whole component on every change.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.ui.components.DockerComboWithAutoDetect

internal class DockerTargetConfigurableAddServerRowClosure1x2(val configurable: DockerTargetConfigurable) : (DockerComboWithAutoDetect) -> Unit {
  override fun invoke(combo: DockerComboWithAutoDetect) {
    combo.addChangeListener {
      configurable.whole.revalidate()
      configurable.whole.repaint()
    }
  }
}
