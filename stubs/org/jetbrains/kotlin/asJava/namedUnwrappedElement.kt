// Stand-in for the Kotlin plug-in's namedUnwrappedElement: the named declaration behind an element (there are no light classes to unwrap here).
package org.jetbrains.kotlin.asJava

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

val PsiElement.namedUnwrappedElement: PsiNamedElement?
  get() = this as? PsiNamedElement
