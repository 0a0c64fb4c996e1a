// Stand-in for the host platform's InlayHintsCollector: visits the elements of a file and adds inlays to the sink; false stops the walk below the element.
package com.intellij.codeInsight.hints

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement

interface InlayHintsCollector {
  fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}
