// Stand-in for the microservices plug-in's URL reference helpers (top-level functions of com.intellij.microservices.utils).
package com.intellij.microservices.utils

import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.microservices.url.references.UrlSegmentReference
import com.intellij.psi.PsiElement

/** The target of the element's last URL segment reference (the segment the URL path ends with), or null. */
fun PsiElement.getFakePomTargetForLastUrlPathReference(): PsiElement? =
  references.filterIsInstance<UrlSegmentReference>().lastOrNull()?.resolve()

/** The element's last URL path reference (the one for the segment the URL path ends with), or null. */
fun PsiElement.getLastUrlPathReference(): UrlPathReference? = references.filterIsInstance<UrlPathReference>().lastOrNull()
