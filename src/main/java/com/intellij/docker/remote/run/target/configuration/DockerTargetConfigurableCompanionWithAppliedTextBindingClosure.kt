/*
 * Reads text from a component by casting it to TextAccessor; any other component type throws
 * ClassCastException.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.ui.TextAccessor

import javax.swing.JComponent

internal object DockerTargetConfigurableCompanionWithAppliedTextBindingClosure : (JComponent) -> String {
  override fun invoke(it: JComponent): String = (it as TextAccessor).text
}
