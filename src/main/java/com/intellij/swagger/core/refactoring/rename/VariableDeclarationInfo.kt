package com.intellij.swagger.core.refactoring.rename

import com.intellij.microservices.url.parameters.PathVariableDeclaringReference
import com.intellij.microservices.url.parameters.PathVariablePsiElement
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/**
 * Contains all the needed information about url path variable declaration within file.
 *
 * The only references that are accepted in this class are [PathVariableDeclaringReference]
 * (all of them must have the same [PathVariableDeclaringReference.getElement]).
 */
internal data class VariableDeclarationInfo(private val declarationReferences: List<PathVariableDeclaringReference>) {
  /**
   * Evaluating declarationPsiElement here calls first(), so an empty reference list fails at
   * construction even when assertions are disabled.
   */
  init {
    val containingPsiElement = declarationPsiElement
    // Checked only when JVM assertions are enabled; otherwise mixed host elements go undetected
    // and the first reference's element is used.
    assert(declarationReferences.all { it.element == containingPsiElement }) {
      "Path variable declarations within one VariableDeclarationInfo instance must be stored in the same PsiElement. " +
      "Provided references were stored in: ${declarationReferences.map { it.element::class.java }.joinToString()}"
    }
  }

  /**
   * PSI element which hosts url path variable declaration
   */
  val declarationPsiElement: PsiElement
    get() {
      return anyReference.element
    }

  /**
   * PSI element that is resolved from url path variable (declaration).
   *
   * It could be useful for detecting url parameter name through [PathVariablePsiElement]
   */
  val resolvedPsiElement: PathVariablePsiElement?
    get() = anyReference.resolve()

  val referencesRanges: List<TextRange>
    get() = declarationReferences.map { it.rangeInElement }

  /**
   * Text of the first reference's range within the host, e.g. host "/pets/{id}" with range 7..9
   * gives "id".
   */
  val variableName: String
    get() = anyReference.rangeInElement.substring(declarationPsiElement.text)

  /**
   * Throws NoSuchElementException on an empty list.
   */
  private val anyReference: PathVariableDeclaringReference
    get() = declarationReferences.first()
}
