package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

/**
 * Builds the rename prompt of a property or parameter: a class holding its declaration, the
 * declarations its initializer reads, the functions that use it and the last uses of the variables
 * passed into it, its name replaced by the placeholder everywhere.
 */
internal object VariableContextCollector {
  suspend fun createContextPrompt(project: Project, variable: KtValVarKeywordOwner, newVariableName: String): String {
    val originalName = readAction(VariableContextCollectorCreateContextPromptOriginalNameClosure(variable))
    val containingFunction = readAction(VariableContextCollectorCreateContextPromptContainingFunctionClosure(variable))
    val usages = smartReadAction(project, VariableContextCollectorCreateContextPromptUsagesClosure(variable))
    val groupedUsages = readAction(VariableContextCollectorCreateContextPromptGroupedUsagesClosure(usages))
    // The usages inside the variable's own function go into that function's text; the others are
    // shown in their functions after it.
    val containingFunctionUsages = readAction(
      VariableContextCollectorCreateContextPromptContainingFunctionUsagesClosure1x1(groupedUsages, containingFunction, originalName, newVariableName)) ?: ""
    val usageContext = readAction(VariableContextCollectorCreateContextPromptUsageContextClosure(variable, groupedUsages, containingFunction, newVariableName))
    val variablesInsideInitializer = smartReadAction(project, VariableContextCollectorCreateContextPromptVariablesInsideInitializerClosure(variable))
    val declarationsForDependencyVariables = variablesInsideInitializer.map {
      readAction(VariableContextCollectorCreateContextPromptDeclarationsForDependencyVariablesClosure3x1(createContextForDeclaration(it), it))
    }
    val declarationContext = createContextForDeclaration(variable, newVariableName)
    val usagesOfPassedVariables = smartReadAction(project, VariableContextCollectorCreateContextPromptUsagesOfPassedVariablesClosure(variablesInsideInitializer, variable))
    return readAction(VariableContextCollectorCreateContextPromptClosure2(variable, declarationsForDependencyVariables, declarationContext,
                                                                          containingFunctionUsages, containingFunction, usagesOfPassedVariables, usageContext))
  }

  /**
   * The declaration's text; with a new name, the text of a renamed copy.
   */
  suspend fun createContextForDeclaration(variable: KtValVarKeywordOwner, newVariableName: String? = null): String {
    val updatedVariable = newVariableName?.let { writeAction(VariableContextCollectorCreateContextForDeclarationUpdatedVariableClosure(variable, it)) } ?: variable
    return readAction(VariableContextCollectorCreateContextForDeclarationClosure2(updatedVariable))
  }

  fun addVarIfNeeded(text: String, variable: KtValVarKeywordOwner): String {
    // A parameter without val or var is shown as a local val.
    return if (variable.valOrVarKeyword != null) text else "val $text"
  }

  fun indent(texts: List<String>, indent: String = "  "): String {
    return texts.joinToString("\n") { text -> text.lines().joinToString("\n") { if (it.isBlank()) it else indent + it } }
  }

  /**
   * The containing function with its head (a parameter being renamed shown renamed there) and a
   * body of the dependency declarations, the declaration and the usages; without a function they
   * stand at class level.
   */
  fun buildContainingFunctionText(containingFunction: KtFunction?,
                                  declarationContext: String,
                                  variable: KtValVarKeywordOwner,
                                  declarationsForDependencyVariables: List<String>,
                                  containingFunctionUsages: String): String {
    val body = ArrayList(declarationsForDependencyVariables)
    if (variable !is KtParameter && declarationContext.isNotEmpty()) body.add(addVarIfNeeded(declarationContext, variable))
    if (containingFunctionUsages.isNotEmpty()) body.add(containingFunctionUsages.trimIndent())
    if (containingFunction == null) return indent(body)
    var head = functionHead(containingFunction)
    if (variable is KtParameter && variable.parent?.parent == containingFunction) {
      val start = variable.textRange.startOffset - containingFunction.textRange.startOffset
      if (start + variable.textLength <= head.length) {
        head = head.substring(0, start) + declarationContext + head.substring(start + variable.textLength)
      }
    }
    return indent(listOf("$head {\n${indent(body)}\n}"))
  }

  fun createContextString(usages: List<PsiElement>, originalName: String, newVariableName: String): String {
    return indent(usages.map { renameReferences(it, originalName, newVariableName) })
  }

  /**
   * The usages inside the function's head and braces; usages outside any function as they are.
   */
  fun createContextString(function: KtFunction?, contexts: List<PsiElement>, originalName: String? = null, newVariableName: String? = null): String {
    val texts = contexts.map { renameReferences(it, originalName, newVariableName) }
    if (function == null) return texts.joinToString("\n")
    return "${functionHead(function)} {\n${indent(texts)}\n}"
  }

  /**
   * At most 10 references to the variable in its file.
   */
  fun findVariableReferences(variable: KtValVarKeywordOwner): List<KtReferenceExpression> {
    val result = ArrayList<KtReferenceExpression>()
    PsiTreeUtil.processElements(variable.containingFile, VariableContextCollectorGetVariableReferencesClosure<PsiElement>(variable, result))
    return result
  }

  /**
   * The statement or declaration holding the reference: the element whose parent is a block, a
   * class body or the file.
   */
  fun getContextForReference(reference: KtReferenceExpression): PsiElement? {
    var current: PsiElement = reference
    while (true) {
      val parent = current.parent ?: return null
      if (parent is KtBlockExpression || parent is KtClassBody || parent is PsiFile) return current
      current = parent
    }
  }

  /**
   * The properties and parameters the variable's initializer (or default value) reads.
   */
  fun findUsedVariables(variable: KtValVarKeywordOwner): List<KtValVarKeywordOwner> {
    val initializer = when (variable) {
      is KtProperty -> variable.initializer
      is KtParameter -> variable.defaultValue
      else -> null
    } ?: return emptyList()
    return PsiTreeUtil.findChildrenOfType(initializer, KtReferenceExpression::class.java)
      .mapNotNull { it.mainReference.resolve() as? KtValVarKeywordOwner }
      .filter { it != variable }
      .distinct()
  }

  private fun functionHead(function: KtFunction): String {
    val body = function.bodyExpression ?: return function.text
    val text = function.text.substring(0, body.textRange.startOffset - function.textRange.startOffset).trimEnd()
    return text.removeSuffix("=").trimEnd()
  }

  /**
   * The element's text moved to the left margin, with the simple-name references to the original
   * name replaced.
   */
  private fun renameReferences(element: PsiElement, originalName: String?, newName: String?): String {
    var text = element.text
    if (!originalName.isNullOrEmpty() && newName != null) {
      val start = element.textRange.startOffset
      PsiTreeUtil.findChildrenOfType(element, KtReferenceExpression::class.java)
        .filter { it.text == originalName }
        .sortedByDescending { it.textRange.startOffset }
        .forEach {
          val offset = it.textRange.startOffset - start
          text = text.substring(0, offset) + newName + text.substring(offset + it.textLength)
        }
    }
    val fileText = element.containingFile?.text ?: return text
    val lineStart = fileText.lastIndexOf('\n', element.textRange.startOffset - 1) + 1
    val indent = fileText.substring(lineStart, element.textRange.startOffset).takeIf { it.isBlank() } ?: ""
    return (indent + text).trimIndent()
  }
}
