package com.intellij.php.llm.test.generation

import com.jetbrains.php.lang.psi.elements.PhpClass

/**
 * Maps a class to a lazily built sequence of its related classes.
 */
object PhpTestsContextProviderFindRelatedClassesAndCleanUpClassesClosure : (PhpClass) -> Sequence<PhpClass> {
  /**
   * The sequence body is only run as it is iterated, so each invocation yields a fresh lazy
   * sequence for the given class.
   */
  override fun invoke(clazz: PhpClass): Sequence<PhpClass> =
    sequence(PhpTestsContextProviderFindRelatedClassesAndCleanUpClassesClosure1x1(clazz))
}
