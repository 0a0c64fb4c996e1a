// Stand-in for the host platform's SharedBypassCollector: a declarative collector called for each element of the file.
package com.intellij.codeInsight.hints.declarative

import com.intellij.psi.PsiElement

interface SharedBypassCollector : InlayHintsCollector {
  fun collectFromElement(element: PsiElement, sink: InlayTreeSink)

  /** Collects for an action run from a hint (e.g. insert the hint's text); the same hints as [collectFromElement]. */
  fun collectFromElementForActions(element: PsiElement, sink: InlayTreeSink) {
    collectFromElement(element, sink)
  }
}
