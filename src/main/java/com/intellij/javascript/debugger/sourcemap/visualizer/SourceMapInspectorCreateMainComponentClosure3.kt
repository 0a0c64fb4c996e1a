/*
 * Ancestor listener that highlights the inspector's pending generated position the first time the
 * generated editor's component gets an ancestor, then clears the pending request.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.ui.AncestorListenerAdapter

import javax.swing.event.AncestorEvent

internal class SourceMapInspectorCreateMainComponentClosure3(private val inspector: SourceMapInspector) : AncestorListenerAdapter() {
  override fun ancestorAdded(event: AncestorEvent) {
    // Removes itself first, so it acts only once, even when nothing is pending.
    inspector.generatedEditor.component.removeAncestorListener(this)
    if (inspector.positionToSelect == null) {
      return
    }

    inspector.highlightGenerated(inspector.positionToSelect!!)
    inspector.positionToSelect = null
    inspector.positionToSelectIsSource = false
  }
}
