// Stand-in for the Kotlin compiler's DeclarationDescriptor.psiElement: the source element of a resolved declaration; descriptors carry no source here.
package org.jetbrains.kotlin.backend.jvm.ir

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.descriptors.DeclarationDescriptor

val DeclarationDescriptor.psiElement: PsiElement?
  get() = null
