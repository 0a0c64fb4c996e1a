/*
 * Writes text into a component through TextAccessor; the cast throws ClassCastException if the
 * component does not implement it.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.ui.TextAccessor

import javax.swing.JComponent

internal object DockerTargetConfigurableCompanionWithAppliedTextBindingClosure2 : (JComponent, String) -> Unit {
  override fun invoke(it: JComponent, text: String) {
    (it as TextAccessor).text = text
  }
}
