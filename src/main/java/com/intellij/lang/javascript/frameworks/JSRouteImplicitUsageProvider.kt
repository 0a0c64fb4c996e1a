/*
 * Treats a default export as implicitly used when its file lies under a pages or routes directory,
 * as JSRouteUtil decides. Implicit reads and writes are always false.
 */
package com.intellij.lang.javascript.frameworks

import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.psi.PsiElement

internal class JSRouteImplicitUsageProvider : ImplicitUsageProvider {
  override fun isImplicitUsage(element: PsiElement): Boolean =
    element is ES6ExportDefaultAssignment && JSRouteUtil.isFromRouteDirectory(element)

  override fun isImplicitRead(element: PsiElement): Boolean = false

  override fun isImplicitWrite(element: PsiElement): Boolean = false
}
