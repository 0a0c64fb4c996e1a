// Stand-in for the microservices plug-in's UrlPathInlayHint: a URL path's inlay hint, its URL context and the element it is shown at.
package com.intellij.microservices.url.inlay

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

class UrlPathInlayHint(
  val context: UrlPathContext,
  val attachedTo: SmartPsiElementPointer<PsiElement>?,
)
