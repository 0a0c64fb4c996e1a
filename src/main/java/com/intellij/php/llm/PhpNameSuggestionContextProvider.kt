/*
 * Builds the context a language-model name suggestion needs for a PHP code element. getContext
 * picks a branch by the element's type. Each branch reads the element's current name inside
 * smartReadAction, pairs it with an ObjectType, and asks a per-kind collector for the prompt text.
 * A reference is first resolved and then handled as its target. Any other element gives null.
 */
package com.intellij.php.llm

import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.elements.impl.ClassConstImpl

class PhpNameSuggestionContextProvider : NameSuggestionContextProvider {
  /**
   * Returns null when the element kind is unsupported or a reference resolves to nothing. A
   * reference that resolves to another reference is handled by calling this method again.
   */
  override suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext? {
    // A when takes the first branch that matches, so Method is tested before Function and
    // ClassConstImpl before Field. ClassConstImpl is passed to suggestConstantNames, which takes a
    // Field, so moving the Field branch above it would send class constants to suggestFieldNames
    // with ObjectType.FIELD.
    return when (element) {
      is PhpClass -> suggestClassNames(project, element)
      is Method -> suggestMethodNames(project, element)
      is Function -> suggestFunctionNames(project, element)
      is Variable -> suggestVariableNames(project, element)
      is PhpDocVariable -> suggestPhpDocVariableNames(project, element)
      is Parameter -> suggestParameterNames(project, element)
      is ClassConstImpl -> suggestConstantNames(project, element)
      is Field -> suggestFieldNames(project, element)
      // References are resolved first and the context is built for their target
      is PhpReference -> getContext(project, smartReadAction(project, PhpNameSuggestionContextProviderGetContextResolvedElementClosure(element)) ?: return null)
      else -> null
    }
  }

  private suspend fun suggestClassNames(project: Project, clazz: PhpClass): NameSuggestionContext {
    // The same newName goes into both the context and the prompt builder, so both use the same
    // name for the element. Classes and constants get an uppercase one; every other kind gets a
    // lowercase one.
    val newName = "X"
    // smartReadAction reads the PSI under a read action once indexing is finished, so this read
    // can run from a coroutine.
    val originalName = smartReadAction(project, PhpNameSuggestionContextProviderSuggestClassNamesOriginalNameClosure(clazz))
    return NameSuggestionContext(newName, originalName, ObjectType.CLASS,
                                 PhpClassContextCollector.createContextPrompt(project, clazz, newName))
  }

  private suspend fun suggestFunctionNames(project: Project, function: Function): NameSuggestionContext {
    val newName = "x"
    val originalName = smartReadAction(project, PhpNameSuggestionContextProviderSuggestFunctionNamesOriginalNameClosure(function))
    return NameSuggestionContext(newName, originalName, ObjectType.FUNCTION,
                                 PhpFunctionContextCollector.createContextPrompt(project, function, newName))
  }

  /**
   * Methods are reported as ObjectType.FUNCTION, like free functions, but get their prompt from
   * PhpMethodContextCollector.
   */
  private suspend fun suggestMethodNames(project: Project, method: Method): NameSuggestionContext {
    val newName = "x"
    val originalName = smartReadAction(project, PhpNameSuggestionContextProviderSuggestMethodNamesOriginalNameClosure(method))
    return NameSuggestionContext(newName, originalName, ObjectType.FUNCTION,
                                 PhpMethodContextCollector.createContextPrompt(project, method, newName))
  }

  private suspend fun suggestVariableNames(project: Project, variable: Variable): NameSuggestionContext {
    val newName = "x"
    val originalName = smartReadAction(project, PhpNameSuggestionContextProviderSuggestVariableNamesOriginalNameClosure(variable))
    return NameSuggestionContext(newName, originalName, ObjectType.VARIABLE,
                                 PhpVariableContextCollector.createContextPrompt(project, variable, newName))
  }

  /**
   * Doc variables, parameters and plain variables all map to ObjectType.VARIABLE and share
   * PhpVariableContextCollector; only the element passed in differs.
   */
  private suspend fun suggestPhpDocVariableNames(project: Project, variable: PhpDocVariable): NameSuggestionContext {
    val newName = "x"
    val originalName = smartReadAction(project, PhpNameSuggestionContextProviderSuggestPhpDocVariableNamesOriginalNameClosure(variable))
    return NameSuggestionContext(newName, originalName, ObjectType.VARIABLE,
                                 PhpVariableContextCollector.createContextPrompt(project, variable, newName))
  }

  private suspend fun suggestParameterNames(project: Project, parameter: Parameter): NameSuggestionContext {
    val newName = "x"
    val originalName = smartReadAction(project, PhpNameSuggestionContextProviderSuggestParameterNamesOriginalNameClosure(parameter))
    return NameSuggestionContext(newName, originalName, ObjectType.VARIABLE,
                                 PhpVariableContextCollector.createContextPrompt(project, parameter, newName))
  }

  private suspend fun suggestFieldNames(project: Project, field: Field): NameSuggestionContext {
    val newName = "x"
    val originalName = smartReadAction(project, PhpNameSuggestionContextProviderSuggestFieldNamesOriginalNameClosure(field))
    return NameSuggestionContext(newName, originalName, ObjectType.FIELD,
                                 PhpFieldContextCollector.createContextPrompt(project, field, newName))
  }

  /**
   * Called only from the ClassConstImpl branch. It shares PhpFieldContextCollector with fields but
   * tags the context as ObjectType.CONSTANT.
   */
  private suspend fun suggestConstantNames(project: Project, field: Field): NameSuggestionContext {
    val newName = "X"
    val originalName = smartReadAction(project, PhpNameSuggestionContextProviderSuggestConstantNamesOriginalNameClosure(field))
    return NameSuggestionContext(newName, originalName, ObjectType.CONSTANT,
                                 PhpFieldContextCollector.createContextPrompt(project, field, newName))
  }
}
