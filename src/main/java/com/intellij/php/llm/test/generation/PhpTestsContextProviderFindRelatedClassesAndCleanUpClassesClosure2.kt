/*
 * Predicate that keeps only classes accepted by isProjectContent; a null argument fails the
 * non-null assertion.
 */
package com.intellij.php.llm.test.generation

import com.jetbrains.php.lang.psi.elements.PhpClass

object PhpTestsContextProviderFindRelatedClassesAndCleanUpClassesClosure2 : (PhpClass?) -> Boolean {
  override fun invoke(clazz: PhpClass?): Boolean {
    return PhpTestsContextProvider.isProjectContent(clazz!!)
  }

}
