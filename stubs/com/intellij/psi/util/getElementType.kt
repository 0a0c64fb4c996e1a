// Stand-in for the host platform's getElementType extension: the node type of an element, or null without one.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

fun PsiElement?.getElementType(): IElementType? = elementType
