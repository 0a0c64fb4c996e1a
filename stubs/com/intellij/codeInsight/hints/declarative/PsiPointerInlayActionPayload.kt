// Stand-in for the host platform's PsiPointerInlayActionPayload: a payload of a declarative hint pointing at an element.
package com.intellij.codeInsight.hints.declarative

import com.intellij.psi.SmartPsiElementPointer

data class PsiPointerInlayActionPayload(val pointer: SmartPsiElementPointer<*>) : InlayActionPayload
