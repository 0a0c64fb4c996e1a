/*
 * Returns the current text of the labeled text field, as a function object that other fragment
 * code can pass around.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.LabeledComponent
import javax.swing.JTextField

internal object AllImageTagsTextGetter : (LabeledComponent<JTextField>) -> String? {
  override fun invoke(component: LabeledComponent<JTextField>): String? = component.component.text
}
