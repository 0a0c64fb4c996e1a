package com.intellij.docker.remote.run.target.configuration

import com.intellij.openapi.ui.validation.DialogValidation

import java.awt.event.FocusEvent
import java.util.concurrent.atomic.AtomicReference

// Remembers that the component has lost focus once and runs the validation.
internal class DockerTargetConfigurableCompanionAndStartOnFocusLostClosure(
  private val isOnceFocusLost: AtomicReference<Boolean?>,
  private val validation: DialogValidation,
) : (FocusEvent) -> Unit {
  override fun invoke(it: FocusEvent) {
    // Setting the flag first lets document-change validation take over after the first focus loss.
    isOnceFocusLost.set(true)
    validation.validate()
  }
}
