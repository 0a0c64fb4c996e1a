package com.intellij.php.llm.context

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiRecursiveVisitor
import com.intellij.psi.PsiWalkingState
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.PhpReference

/**
 * Walks the element's subtree and maps each PHP member, class or function reference to a
 * declaration it resolves to. The result keeps insertion order, so earlier references come first.
 */
fun collectResolvedReferences(psiElement: PsiElement, collected: Collection<PsiElement>, limit: Int): Map<PhpReference, PsiElement> {
  val resolvedReferences = linkedMapOf<PhpReference, PsiElement>()
  psiElement.accept(object : PsiElementVisitor(), PsiRecursiveVisitor {
    private val walkingState = object : PsiWalkingState(this) {}

    override fun visitElement(element: PsiElement) {
      // The check uses '>' and runs before an element is handled, so the map can end up holding a
      // few more than limit entries before the walk stops.
      if (resolvedReferences.size > limit) {
        walkingState.stopWalking()
        return
      }
      if (element is PhpReference) {
        visitPhpReference(element)
      }
      // Hands the element to the walking state so its children get visited. Without this call the
      // walk would not go deeper than the root.
      walkingState.elementStarted(element)
    }

    private fun visitPhpReference(phpReference: PhpReference) {
      // A reference already in the map has been handled once, so it is not resolved again.
      if (phpReference in resolvedReferences) return
      if (phpReference is MemberReference || phpReference is ClassReference || phpReference is FunctionReference) {
        // Skip members of already collected classes, library code and declarations inside the collected elements
        phpReference.multiResolve(false)
          .mapNotNull { it.element }
          .filterNot { (it as? PhpClassMember)?.containingClass?.let { resolvedReferences.values.contains(it) } == true }
          .filterNot { isInLibrarySource(it.containingFile) }
          .filterNot { s -> collected.any { PsiTreeUtil.isAncestor(it, s, false) } }
          .forEach { resolvedReferences[phpReference] = it }
      }
    }
  })
  return resolvedReferences
}

/**
 * A file with no virtual file, such as one held only in memory, is treated as not being library
 * source.
 */
private fun isInLibrarySource(psiFile: PsiFile?): Boolean =
  psiFile?.virtualFile?.let { PhpRefUtil.isInLibrarySource(psiFile, it) } ?: false
