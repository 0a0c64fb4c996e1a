/*
 * Builds the context for asking names of a Python class, function, variable or parameter that is
 * being renamed. getContext first turns a reference into the declaration it resolves to, then
 * picks a builder by the declaration's kind. Each builder reads the current name, picks a
 * placeholder name and a kind, and builds prompt code in which the declaration is written with the
 * placeholder. PSI is only read, inside read actions; the smart ones wait until indexing has
 * finished.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyTargetExpression

class PythonNameSuggestionContextProvider : NameSuggestionContextProvider {

  override suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext? {
    // A reference is replaced by the declaration it resolves to; an unresolved one gives null. The
    // reference itself stays the original element, so variable prompts can show the usage site.
    val target = when (element) {
      is PyReferenceExpression -> smartReadAction(project, ReferenceNavigationElement(element))
      is PsiReference -> smartReadAction(project, ResolvedNavigationElement(element))
      else -> element
    } ?: return null
    // Any other kind of declaration, or a reference that resolved to something else, makes this
    // provider give no context.
    return when (target) {
      is PyClass -> suggestClassNames(project, target)
      is PyFunction -> suggestFunctionNames(project, target)
      is PyTargetExpression -> suggestVariableNames(project, target, element)
      is PyNamedParameter -> suggestParameterNames(project, target, element)
      else -> null
    }
  }

  private suspend fun suggestClassNames(project: Project, clazz: PyClass): NameSuggestionContext {
    val name = readAction(ClassOriginalName(clazz))
    // The placeholder is a capital X for classes and a lowercase x for every other kind; the class
    // collector writes the class under this name in the prompt.
    val newClassName = "X"
    val prompt = ClassContextCollector.createContextPrompt(project, clazz, newClassName)
    return NameSuggestionContext(newClassName, name, ObjectType.CLASS, prompt)
  }

  /**
   * Unlike the variable prompts, the function prompt is the function's whole text under a module
   * header, and it is not trimmed to a token count.
   */
  private suspend fun suggestFunctionNames(project: Project, function: PyFunction): NameSuggestionContext {
    val name = readAction(FunctionOriginalName(function))
    val newFunctionName = "x"
    // A function defined in a class body is a method.
    val type = readAction { if (function.containingClass != null) ObjectType.METHOD else ObjectType.FUNCTION }
    // Only the name in the def line is replaced; the text is read, the file is not changed.
    val prompt = smartReadAction(project) {
      "# module: ${function.containingFile.name}\n\n" + VariableContextCollector.renameInText(function, function.nameIdentifier, newFunctionName)
    }
    return NameSuggestionContext(newFunctionName, name, type, prompt)
  }

  private suspend fun suggestVariableNames(project: Project, variable: PyTargetExpression, originalElement: PsiElement): NameSuggestionContext {
    val name = readAction(VariableOriginalName(variable))
    val newVariableName = "x"
    // An attribute of a class is a field, any other assigned name a variable.
    val type = readAction { if (variable.containingClass != null) ObjectType.FIELD else ObjectType.VARIABLE }
    // The collector uses the tokenizer to cut the finished prompt to its limit of 1000 tokens,
    // keeping whole lines.
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    val prompt = VariableContextCollector.createContextPrompt(project, variable, newVariableName, originalElement, tokenizer)
    return NameSuggestionContext(newVariableName, name, type, prompt)
  }

  private suspend fun suggestParameterNames(project: Project, parameter: PyNamedParameter, originalElement: PsiElement): NameSuggestionContext {
    val name = readAction(ParameterOriginalName(parameter))
    val newVariableName = "x"
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    val prompt = VariableContextCollector.createContextPrompt(project, parameter, newVariableName, originalElement, tokenizer)
    // A parameter always gets the VARIABLE kind, with no FIELD check. The collector writes its
    // renamed declaration into the def line's parameter list instead of the body.
    return NameSuggestionContext(newVariableName, name, ObjectType.VARIABLE, prompt)
  }
}
