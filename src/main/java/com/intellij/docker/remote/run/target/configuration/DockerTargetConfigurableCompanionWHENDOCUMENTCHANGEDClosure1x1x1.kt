package com.intellij.docker.remote.run.target.configuration

import java.awt.event.FocusEvent
import java.util.concurrent.atomic.AtomicReference

// Remembers that the field has lost focus once and validates it right away.
internal class DockerTargetConfigurableCompanionWHENDOCUMENTCHANGEDClosure1x1x1(
  private val isOnceFocusLost: AtomicReference<Boolean?>,
  private val validate: () -> Unit,
) : (FocusEvent) -> Unit {
  override fun invoke(it: FocusEvent) {
    // The flag is set before validating, so the document listener starts validating on every later
    // edit too.
    isOnceFocusLost.set(true)
    validate()
  }
}
