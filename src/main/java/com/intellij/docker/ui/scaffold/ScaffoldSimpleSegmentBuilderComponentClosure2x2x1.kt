/*
 * Resize listener that reruns the builder's resize extension on the given dialog panel each time a
 * watched component changes size.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.openapi.ui.DialogPanel
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

internal class ScaffoldSimpleSegmentBuilderComponentClosure2x2x1(private val builder: ScaffoldSimpleSegmentBuilder, private val panel: DialogPanel) : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent?) {
    with(builder) { panel.resize() }
  }
}
