// Stand-in for the host platform's ListWithElements: a list element and the elements it holds, as a split/join context found them.
package com.intellij.openapi.editor.actions.lists

import com.intellij.psi.PsiElement

class ListWithElements(val list: PsiElement, val elements: List<PsiElement>)
