package com.intellij.lang.javascript.frameworks.react

import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile

/**
 * Accepts null so resolve chains can call it directly; the directive must be present and the
 * registry flag on, which defaults to off.
 */
internal fun PsiFile?.hasClientDirective(): Boolean =
  this is JSFile &&
  pragmaFlags.containsKey("use client") &&
  Registry.`is`("javascript.enable.react.client.component.highlighting", false)
