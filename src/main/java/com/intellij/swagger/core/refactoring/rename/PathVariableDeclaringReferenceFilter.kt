/*
 * Predicate true only for PathVariableDeclaringReference instances; null and other types yield
 * false.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.microservices.url.parameters.PathVariableDeclaringReference

private object PathVariableDeclaringReferenceFilter : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean = it is PathVariableDeclaringReference
}
