/*
 * Reports a JavaScript element as implicitly used when its attribute list has at least one
 * ES6Decorator child. This keeps unused-symbol checks from flagging it. Implicit reads and writes
 * are never reported.
 */
package com.intellij.lang.javascript.frameworks

import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.psi.PsiElement

/**
 * Prevents complaints of unused fields, methods etc when these elements have some decorator applied
 */
internal class DecoratedUsageProvider : ImplicitUsageProvider {
  override fun isImplicitUsage(element: PsiElement): Boolean {
    // Gives false when there is no attribute list, or when the list's direct children include no
    // decorator, for example a list holding only modifiers.
    return element is JSAttributeListOwner && element.attributeList != null
           && element.attributeList?.children?.filterIsInstance<ES6Decorator>()?.isEmpty() == false
  }

  override fun isImplicitRead(element: PsiElement): Boolean {
    return false
  }

  override fun isImplicitWrite(element: PsiElement): Boolean {
    return false
  }
}
