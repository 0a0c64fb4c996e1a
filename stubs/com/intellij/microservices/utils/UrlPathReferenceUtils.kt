// Stand-in for the microservices plug-in's URL reference helpers (top-level functions of com.intellij.microservices.utils).
package com.intellij.microservices.utils

import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.microservices.url.references.UrlSegmentReference
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry

/** The target of the element's last URL segment reference (the segment the URL path ends with), or null. */
fun PsiElement.getFakePomTargetForLastUrlPathReference(): PsiElement? =
  references.filterIsInstance<UrlSegmentReference>().lastOrNull()?.resolve()

/**
 * The element's last URL path reference (the one for the segment the URL path ends with), or null. An element that holds
 * no references of its own is asked through the registered reference contributors, as the host gives them to an element.
 */
fun PsiElement.getLastUrlPathReference(): UrlPathReference? =
  references.ifEmpty { ReferenceProvidersRegistry.getReferencesFromProviders(this) }.filterIsInstance<UrlPathReference>().lastOrNull()
