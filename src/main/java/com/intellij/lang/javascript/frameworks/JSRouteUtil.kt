/*
 * Decides whether a PSI element's file has a route directory name in its path.
 */
package com.intellij.lang.javascript.frameworks

import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore

object JSRouteUtil {
  val ROUTES: Set<String> = setOf("pages", "routes")

  fun isFromRouteDirectory(element: PsiElement): Boolean {
    val virtualFile = PsiUtilCore.getVirtualFile(element)
    // An element without a virtual file is never treated as a route file. A match on any single
    // name in ROUTES is enough.
    return virtualFile != null && ROUTES.any { JSLibraryUtil.hasDirectoryInPath(virtualFile, it, null) }
  }
}
