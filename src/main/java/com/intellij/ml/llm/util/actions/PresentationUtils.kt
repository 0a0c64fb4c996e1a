/*
 * Copies a presentation's later visible and enabled changes onto a Swing component.
 */
package com.intellij.ml.llm.util.actions

import com.intellij.openapi.actionSystem.Presentation
import java.beans.PropertyChangeEvent
import javax.swing.JComponent

object PresentationUtils {
  fun syncEnabledAndVisible(presentation: Presentation, component: JComponent) {
    // The listener is never removed, and it does not apply the presentation's current values.
    presentation.addPropertyChangeListener { evt: PropertyChangeEvent ->
      val propertyName = evt.propertyName
      if ("visible" == propertyName) {
        // The cast assumes the new value is a Boolean.
        component.isVisible = evt.newValue as Boolean
      }
      else if ("enabled" == propertyName) {
        component.isEnabled = evt.newValue as Boolean
      }
    }
  }
}
