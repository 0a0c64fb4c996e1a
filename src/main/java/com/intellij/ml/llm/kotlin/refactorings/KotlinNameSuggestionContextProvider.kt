/*
 * Builds the context for suggesting a new name for a Kotlin class, function or declaration with
 * val or var, resolving a reference to its declaration first. Each result holds a placeholder
 * name, the original name, the kind of object and a prompt showing the declaration under the
 * placeholder. Class and variable prompts come from their collectors; the function prompt is built
 * here. Any other element, or a reference that does not resolve, gives null.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner
import org.jetbrains.kotlin.psi.psiUtil.containingClass

class KotlinNameSuggestionContextProvider : NameSuggestionContextProvider {

  override suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext? {
    // A reference is replaced by the declaration it resolves to; an unresolved one gives null.
    val target = when (element) {
      is KtReferenceExpression -> smartReadAction(project) { element.mainReference.resolve()?.navigationElement }
      else -> element
    } ?: return null
    return when (target) {
      is KtClass -> suggestClassNames(project, target)
      is KtFunction -> suggestFunctionNames(project, target)
      is KtValVarKeywordOwner -> suggestVariableNames(project, target)
      else -> null
    }
  }

  private suspend fun suggestClassNames(project: Project, clazz: KtClass): NameSuggestionContext {
    val name = readAction(KotlinNameSuggestionContextProviderSuggestClassNamesOriginalNameClosure(clazz))
    // The class placeholder is upper case, unlike the lower-case one for functions and variables.
    val newClassName = "X"
    val prompt = ClassContextCollector.createContextPrompt(project, clazz, newClassName)
    return NameSuggestionContext(newClassName, name, ObjectType.CLASS, prompt)
  }

  private suspend fun suggestFunctionNames(project: Project, function: KtFunction): NameSuggestionContext {
    val name = readAction(KotlinNameSuggestionContextProviderSuggestFunctionNamesOriginalNameClosure(function))
    val newFunctionName = "x"
    // A function with a containing class is reported as a method, any other as a function.
    val type = readAction { if (function.containingClass() != null) ObjectType.METHOD else ObjectType.FUNCTION }
    // The function's text under its file's package, only the name in its head replaced.
    val prompt = smartReadAction(project) {
      val packageText = (function.containingFile as? KtFile)?.packageFqName?.let { "package $it\n\n" }.orEmpty()
      val text = function.text
      // A function with no name identifier, such as an anonymous one, is shown with its text
      // unchanged.
      val identifier = function.nameIdentifier ?: return@smartReadAction packageText + text
      // Example: in package a.b, 'fun foo() = 1' has its identifier at offset 4 and becomes
      // 'package a.b', a blank line, then 'fun x() = 1'.
      val start = identifier.textRange.startOffset - function.textRange.startOffset
      packageText + text.substring(0, start) + newFunctionName + text.substring(start + identifier.textLength)
    }
    return NameSuggestionContext(newFunctionName, name, type, prompt)
  }

  private suspend fun suggestVariableNames(project: Project, variable: KtValVarKeywordOwner): NameSuggestionContext {
    val name = readAction(KotlinNameSuggestionContextProviderSuggestVariableNamesOriginalNameClosure(variable))
    val type = readAction(KotlinNameSuggestionContextProviderSuggestVariableNamesObjectTypeClosure(variable))
    val newVariableName = "x"
    val prompt = VariableContextCollector.createContextPrompt(project, variable, newVariableName)
    return NameSuggestionContext(newVariableName, name, type, prompt)
  }
}
