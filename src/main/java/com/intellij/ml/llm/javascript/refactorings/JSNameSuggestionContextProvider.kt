/*
 * Builds name-suggestion contexts for JavaScript classes, functions and field variables, but only
 * while a registry flag is on. A reference expression is first resolved to its navigation element
 * and then dispatched by PSI kind. Each builder reads the current name in a read action, picks an
 * object type and a placeholder name, and asks a matching collector for a prompt. Only variables
 * also receive the original reference.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFieldVariable
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement

internal class JSNameSuggestionContextProvider : NameSuggestionContextProvider {

  override suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext? {
    // When the flag is off, no context is returned for any element.
    if (!Registry.`is`("llm.name.suggestion.context.javascript")) return null
    return if (element is JSReferenceExpression) {
      // Resolving runs in a smart read action, which waits for indexing to finish. A reference
      // that resolves to nothing yields null.
      val resolved = smartReadAction(project) { element.resolve()?.navigationElement } ?: return null
      getContext(project, resolved, element)
    } else getContext(project, element, null)
  }

  /**
   * Any element that is not a class, function or field variable gives null.
   */
  private suspend fun getContext(project: Project, element: PsiElement, originalElement: PsiElement?): NameSuggestionContext? =
    when (element) {
      is JSClass -> suggestClassNames(element)
      is JSFunction -> suggestFunctionNames(element)
      is JSFieldVariable -> suggestVariableNames(project, element, originalElement)
      else -> null
    }

  private suspend fun suggestVariableNames(
    project: Project,
    element: JSFieldVariable,
    originalElement: PsiElement?
  ): NameSuggestionContext {
    // A missing name becomes an empty string.
    val name: String = readAction { element.name ?: "" }
    // The same placeholder is passed to the collector and stored in the returned context.
    val newVariableName = "x"
    val type = if (element is JSField) ObjectType.FIELD else ObjectType.VARIABLE
    val prompt: String? = JSVariableContextCollector.createContextPrompt(project, element, newVariableName, originalElement)
    return NameSuggestionContext(newVariableName, name, type, prompt)
  }

  private suspend fun suggestFunctionNames(function: JSFunction): NameSuggestionContext {
    val name: String = readAction { function.name ?: "" }
    // A function with a containing class counts as a METHOD; otherwise it is a FUNCTION.
    val type = readAction { if (JSUtils.getMemberContainingClass(function) != null) ObjectType.METHOD else ObjectType.FUNCTION }
    val newFunctionName = "x"
    val prompt: String? = JSFunctionContextCollector.createContextPrompt(function, newFunctionName)
    return NameSuggestionContext(newFunctionName, name, type, prompt)
  }

  private suspend fun suggestClassNames(clazz: JSClass): NameSuggestionContext {
    val name: String = readAction { clazz.name ?: "" }
    // Classes use an uppercase placeholder, while functions and variables use a lowercase one.
    val newClassName = "X"
    val type = ObjectType.CLASS
    val prompt: String? = JSClassContextCollector.createContextPrompt(clazz, newClassName)
    return NameSuggestionContext(newClassName, name, type, prompt)
  }
}
