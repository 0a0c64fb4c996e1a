// Stand-in for the Kotlin plug-in's KtReferenceMutateService: renames what a Kotlin reference points to, an application service that the Kotlin plug-in registers.
package org.jetbrains.kotlin.idea.references

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

interface KtReferenceMutateService {
  fun handleElementRename(ktReference: PsiReference, newElementName: String): PsiElement?
}
