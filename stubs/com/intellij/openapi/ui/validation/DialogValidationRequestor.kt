// Stand-in for the host platform's DialogValidationRequestor: decides when a dialog's checks run (it calls validate on its events).
package com.intellij.openapi.ui.validation

import com.intellij.openapi.Disposable

fun interface DialogValidationRequestor {
  fun subscribe(parentDisposable: Disposable?, validate: () -> Unit)

  fun interface WithParameter<in T> {
    operator fun invoke(parameter: T): DialogValidationRequestor
  }
}
