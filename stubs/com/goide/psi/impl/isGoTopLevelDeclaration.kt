// Stand-in for the Go plug-in's isGoTopLevelDeclaration: whether an element is a top-level Go declaration or a name declared by one.
package com.goide.psi.impl

import com.intellij.psi.PsiElement

val PsiElement.isGoTopLevelDeclaration: Boolean
  get() = GoPsiUtil.isTopLevelDeclaration(this)
