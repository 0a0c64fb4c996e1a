/*
 * Returns the field's text unchanged for EntrypointApplier, which passes this reader to
 * ifVisibleOrNull before assigning the model's entrypoint.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

/**
 * Reads "entrypoint" value from UI.
 */
internal object EntrypointTextReader : (LabeledComponent<ExpandableTextField>) -> String? {
  override fun invoke(labeledComponent: LabeledComponent<ExpandableTextField>): String? {
    return labeledComponent.component.text
  }
}
