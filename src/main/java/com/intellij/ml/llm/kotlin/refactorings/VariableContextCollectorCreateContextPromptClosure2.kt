/*
 * Assembles a class-shaped text block around a Kotlin variable from already collected pieces.
 * Member properties get their dependency declarations, declaration and function usages placed
 * directly inside the class. Other variables get a containing-function text built by
 * VariableContextCollector. Every section is appended only when non-empty and ends with a newline.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextPromptClosure2(
  private val variable: KtValVarKeywordOwner,
  private val declarationsForDependencyVariables: List<String>,
  private val declarationContext: String,
  private val containingFunctionUsages: String,
  private val containingFunction: KtFunction?,
  private val usagesOfPassedVariables: List<String>,
  private val usageContext: List<String>
) : () -> String {
  override fun invoke(): String {
    val variableContext = StringBuilder()
    val containingClass = PsiTreeUtil.getParentOfType(variable, KtClass::class.java)
    // Without an enclosing KtClass, as for a top-level property, the header uses the fixed name C.
    val className = containingClass?.name ?: "C"

    variableContext.append("class $className {\n")

    if (variable is KtProperty && variable.isMember) {
      // Case 1: Variable is a class member property
      variableContext.appendDependencyDeclarationContext()
      variableContext.appendDeclarationContext()
      variableContext.appendContainingFunctionContext()
    } else {
      // Case 2: Variable is not a class member (local variable, parameter or top-level property)
      variableContext.appendContainingFunctionWithTransformation()
    }

    // Usages in other functions follow in both cases, after the declaration part and before the
    // closing brace.
    variableContext.appendPassedVariableUsages()
    variableContext.appendUsageContext()

    variableContext.append("}")
    return variableContext.toString()
  }

  private fun StringBuilder.appendDependencyDeclarationContext() {
    if (declarationsForDependencyVariables.isNotEmpty()) {
      // Uses indent's default prefix, unlike the two-space prefix passed for the usage sections
      // below.
      append(VariableContextCollector.indent(declarationsForDependencyVariables)).append('\n')
    }
  }

  private fun StringBuilder.appendDeclarationContext() {
    // the declaration text is not provided for parameters
    val declarationText = if (variable !is KtParameter) declarationContext else null
    // For a parameter declarationText is null, so the result is empty and nothing is appended.
    val updatedDeclarationText = declarationText?.let {
      VariableContextCollector.addVarIfNeeded(it, variable)
    } ?: ""

    if (updatedDeclarationText.isNotEmpty()) {
      // The two spaces indent the declaration one level inside the class header.
      append("  $updatedDeclarationText").append('\n')
    }
  }

  private fun StringBuilder.appendContainingFunctionContext() {
    if (containingFunctionUsages.isNotEmpty()) {
      append(containingFunctionUsages).append('\n')
    }
  }

  private fun StringBuilder.appendContainingFunctionWithTransformation() {
    // The declaration, dependency declarations and function usages are all handed over here
    // instead of being appended separately.
    val containingFunctionText = VariableContextCollector.buildContainingFunctionText(
      containingFunction,
      declarationContext,
      variable,
      declarationsForDependencyVariables,
      containingFunctionUsages
    )

    if (containingFunctionText.isNotEmpty()) {
      append(containingFunctionText).append('\n')
    }
  }

  private fun StringBuilder.appendPassedVariableUsages() {
    if (usagesOfPassedVariables.isNotEmpty()) {
      // Usages of passed variables come before usages from other functions.
      append(VariableContextCollector.indent(usagesOfPassedVariables, "  ")).append('\n')
    }
  }

  private fun StringBuilder.appendUsageContext() {
    if (usageContext.isNotEmpty()) {
      append(VariableContextCollector.indent(usageContext, "  ")).append('\n')
    }
  }

}
