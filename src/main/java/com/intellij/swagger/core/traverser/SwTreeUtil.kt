package com.intellij.swagger.core.traverser

import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwModelElement

/**
 * The class is responsible for implementation of logic, whereby model inner structure is hidden and could be arbitrary.
 */
object SwTreeUtil {
  /**
   * Returns the model elements of [psiElement] (if [withSelf]) and of its parents, walking up the tree.
   */
  fun getParents(psiElement: PsiElement?, withSelf: Boolean = true): Sequence<SwModelElement> {
    if (psiElement == null) {
      return emptySequence()
    }

    // An invalid element has no reliable containing file or parents, so it yields an empty
    // sequence instead of throwing.
    if (!psiElement.isValid) {
      Logger.getInstance(this::class.java)
        .info("Invalid psiElement received during swagger model elements request.")
      return emptySequence()
    }

    val fileType = psiElement.containingFile.fileType
    val traverser = SpecificationTraverserFactory.getTraverserFor(fileType) ?: return emptySequence()

    // Without self, the walk starts at the parent, so the element's own model element is excluded.
    val startElement = when {
      withSelf -> {
        psiElement
      }

      else -> {
        traverser.getParent(psiElement)
      }
    }

    // The walk ends when getParent returns null; PSI nodes with no model element are skipped, not
    // ending the walk.
    return generateSequence(startElement) {
      traverser.getParent(it)
    }.mapNotNull {
      SwElementProvider.getModelElement(it)
    }
  }

  /**
   * Scans accessible tree and
   * compares it against given type or its subtype
   */
  fun <Type : SwModelElement> getParentOfType(
    psiElement: PsiElement?,
    elementClass: Class<out Type>,
    withSelf: Boolean = true
  ): Type? = getParents(psiElement, withSelf = withSelf).firstOrNull { elementClass.isInstance(it) }?.let(elementClass::cast)

  /**
   * Keeps every matching ancestor, the element itself included, nearest first.
   */
  fun getParentsOfTypes(
    psiElement: PsiElement?,
    vararg elementClasses: Class<out SwModelElement>
  ): Sequence<SwModelElement> = getParents(psiElement, withSelf = true).filter { elementClasses.any { clazz -> clazz.isAssignableFrom(it.javaClass) } }

  inline fun <reified Type : SwModelElement> getParentOfType(psiElement: PsiElement?, withSelf: Boolean = true): Type? =
    getParentOfType(psiElement, Type::class.java, withSelf = withSelf)

  /**
   * Starts from the model element's source PSI and by default skips that element itself.
   */
  inline fun <reified Type : SwModelElement> getParentOfType(swElement: SwModelElement, withSelf: Boolean = false): Type? =
    getParentOfType(swElement.sourcePsi, Type::class.java, withSelf = withSelf)
}
