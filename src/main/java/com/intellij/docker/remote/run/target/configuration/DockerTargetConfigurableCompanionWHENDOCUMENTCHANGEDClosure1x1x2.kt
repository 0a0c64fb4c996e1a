package com.intellij.docker.remote.run.target.configuration

import com.intellij.openapi.editor.event.DocumentEvent

import java.util.concurrent.atomic.AtomicReference

// Validates on document changes only after the field has lost focus at least once.
internal class DockerTargetConfigurableCompanionWHENDOCUMENTCHANGEDClosure1x1x2(
  private val isOnceFocusLost: AtomicReference<Boolean?>,
  private val validate: () -> Unit,
) : (DocumentEvent) -> Unit {
  override fun invoke(it: DocumentEvent) {
    // A null or false flag means the field has never lost focus, so typing alone shows no error
    // yet.
    if (isOnceFocusLost.get() == true) {
      validate()
    }
  }
}
