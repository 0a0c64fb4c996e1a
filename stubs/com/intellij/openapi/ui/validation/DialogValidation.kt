// Stand-in for the host platform's DialogValidation: a check of a dialog's input, null when it passes.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.ui.ValidationInfo

fun interface DialogValidation {
  fun validate(): ValidationInfo?
}
