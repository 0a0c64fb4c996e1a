package com.intellij.lang.typescript.compiler.ui

import com.intellij.util.ui.FormBuilder

/**
 * Settings of its own that a TypeScript service may show on the TypeScript page; the standard service has none.
 */
interface TypeScriptServerServiceSettings {
  /** Adds the service's own options under the service options of the page. */
  fun addTo(builder: FormBuilder)

  fun apply()

  fun reset()

  fun isModified(): Boolean
}
