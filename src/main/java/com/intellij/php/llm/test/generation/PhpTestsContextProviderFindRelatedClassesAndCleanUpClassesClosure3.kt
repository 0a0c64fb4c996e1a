/*
 * Predicate rejecting only the captured containing class, so filtering drops that class and keeps
 * all others, null included.
 */
package com.intellij.php.llm.test.generation

import com.jetbrains.php.lang.psi.elements.PhpClass

class PhpTestsContextProviderFindRelatedClassesAndCleanUpClassesClosure3(private val containingClass: PhpClass) : (PhpClass?) -> Boolean {

  override fun invoke(clazz: PhpClass?): Boolean {
    return clazz != containingClass
  }
}
