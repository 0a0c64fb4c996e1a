package com.intellij.ml.llm.core.chat.ui

/**
 * Why the licence dialog is opened: to sign in, or to activate a licence.
 */
enum class LicenseDialogPurpose {
  LOGIN,
  LICENSE
}
