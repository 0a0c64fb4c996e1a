/*
 * Returns the field's text untrimmed for CommandApplier, which passes this reader to
 * ifVisibleOrNull before assigning the model's command.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

/**
 * Reads "command" value from UI.
 */
internal object CommandTextReader : (LabeledComponent<ExpandableTextField>) -> String?  {
  override fun invoke(labeledComponent: LabeledComponent<ExpandableTextField>): String? {
    return labeledComponent.component.text
  }
}
