/*
 * Classifies a val or var owner as a field or a local variable.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.ml.llm.core.refactoring.ObjectType
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class KotlinNameSuggestionContextProviderSuggestVariableNamesObjectTypeClosure(private val variable: KtValVarKeywordOwner) : () -> ObjectType {
  override fun invoke(): ObjectType {
    // Only a KtProperty inside a class body counts as FIELD, so top-level properties and
    // parameters get VARIABLE.
    return if ((variable as? KtProperty)?.isMember == true) ObjectType.FIELD else ObjectType.VARIABLE
  }
}
