package com.intellij.ml.llm.python.refactorings

import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.LanguageLevel
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElementGenerator
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyIndentUtil
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStatement
import com.jetbrains.python.psi.PyTargetExpression

object VariableContextCollector {
  // The prompt is cut to this many tokens, whole lines kept.
  private const val CONTEXT_LIMIT = 1000
  private const val INDENT = "    "

  suspend fun createContextPrompt(project: Project, variable: PyTargetExpression, newVariableName: String, originalElement: PsiElement, tokenizer: Tokenizer): String {
    return smartReadAction(project, VariableContextCollectorCreateContextPromptClosure2(variable, newVariableName, originalElement, tokenizer))
  }

  suspend fun createContextPrompt(project: Project, parameter: PyNamedParameter, newVariableName: String, originalElement: PsiElement, tokenizer: Tokenizer): String {
    return smartReadAction(project, VariableContextCollectorCreateContextPromptClosure4(parameter, newVariableName, originalElement, tokenizer))
  }

  /**
   * The element's usages are shown inside its function (and class), after the declarations of the
   * variables its value reads and its own declaration; a parameter's declaration goes into the
   * parameter list.
   */
  internal fun createContextPrompt(element: PsiNamedElement,
                                   newVariableName: String,
                                   originalElement: PsiElement,
                                   assignedValue: PyExpression?,
                                   declarationContext: String?,
                                   tokenizer: Tokenizer): String {
    val declarationsForDependencyVariables = assignedValue?.let { findUsedVariables(it) }.orEmpty()
      .filter { it != element }
      .mapNotNull { createContextForDeclaration(it) }
    val declaration = declarationContext.takeIf { element !is PyNamedParameter }
    val usages = getElementUsagesTexts(element, newVariableName, originalElement)
    val body = (declarationsForDependencyVariables + listOfNotNull(declaration) + usages).filter { it.isNotBlank() }.distinct()

    val containingFunction = PsiTreeUtil.getParentOfType(element, PyFunction::class.java, true)
    val containingClass = PsiTreeUtil.getParentOfType(containingFunction ?: element, PyClass::class.java, true)
    val lines = ArrayList<String>()
    var indent = ""
    if (containingClass != null) {
      lines.add("class ${containingClass.name ?: "C"}:")
      indent += INDENT
    }
    if (containingFunction != null) {
      val parameters = if (element is PyNamedParameter) declarationContext ?: "" else ""
      lines.add("${indent}def ${containingFunction.name ?: "f"}($parameters):")
      indent += INDENT
    }
    body.forEach { text -> lines.add(text.lines().joinToString("\n") { if (it.isEmpty()) it else indent + it }) }
    val prompt = "# module: ${element.containingFile.name}\n\n" + lines.joinToString("\n")
    return tokenizer.trim(prompt, CONTEXT_LIMIT)
  }

  /**
   * The assignment statement of the variable, its name replaced when a new name is given.
   */
  internal fun createContextForDeclaration(variable: PyTargetExpression, newVariableName: String? = null): String? {
    val statement = PsiTreeUtil.getParentOfType(variable, PyStatement::class.java, true) ?: return null
    val text = renameInText(statement, variable.nameIdentifier, newVariableName)
    return PyIndentUtil.changeIndent(PyIndentUtil.getElementIndent(statement) + text, false, "")
  }

  internal fun createContextForDeclarationParameter(parameter: PyNamedParameter, newVariableName: String): String? {
    return renameInText(parameter, parameter.nameIdentifier, newVariableName)
  }

  /**
   * The owner's text with the name identifier in it replaced; the file itself is not changed.
   */
  internal fun renameInText(owner: PsiElement, identifier: PsiElement?, newName: String?): String {
    val text = owner.text
    if (identifier == null || newName == null) return text
    val start = identifier.textRange.startOffset - owner.textRange.startOffset
    return text.substring(0, start) + newName + text.substring(start + identifier.textLength)
  }

  private fun getElementUsagesTexts(element: PsiNamedElement, newVariableName: String, originalElement: PsiElement): List<String> {
    val references = findUsagesInScopeOwner(element).filterIsInstance<PyReferenceExpression>().toMutableList()
    // The reference at the rename site is added even when the scope search missed it.
    if (originalElement is PyReferenceExpression && originalElement !in references) {
      references.add(originalElement)
    }
    return references
      .asSequence()
      .mapNotNull(VariableContextCollectorGetElementUsagesTextsClosure2(this))
      .distinct()
      .map(VariableContextCollectorGetElementUsagesTextsClosure3(element, newVariableName))
      .map(VariableContextCollectorGetElementUsagesTextsClosure4(newVariableName))
      .toList()
  }

  internal fun getContextForReference(reference: PyReferenceExpression): PsiElement? {
    return PsiTreeUtil.getParentOfType(reference, PyStatement::class.java, true)
  }

  /**
   * A copy of the element in which the name (also as an attribute of self) is replaced, in
   * references and assignment targets alike.
   */
  internal fun replaceReferenceExpressions(element: PsiElement, originalName: String, newName: String): PsiElement {
    if (originalName.isEmpty()) return element
    val copy = element.copy()
    val generator = PyElementGenerator.getInstance(element.project)
    for (reference in PsiTreeUtil.findChildrenOfType(copy, PyReferenceExpression::class.java)) {
      val replacement = when (reference.text) {
        originalName -> newName
        "self.$originalName" -> "self.$newName"
        else -> continue
      }
      reference.replace(generator.createFromText(LanguageLevel.forElement(element), PyReferenceExpression::class.java, replacement))
    }
    for (target in PsiTreeUtil.findChildrenOfType(copy, PyTargetExpression::class.java)) {
      if (target.name == originalName) target.setName(newName)
    }
    return copy
  }

  /**
   * The context's text moved to the left margin; [indent] is the indent its first line had in the file.
   */
  @Suppress("UNUSED_PARAMETER")
  internal fun createContextString(context: PsiElement, indent: String, newVariableName: String): String {
    return PyIndentUtil.changeIndent(indent + context.text, false, "")
  }

  private fun findUsedVariables(value: PyExpression): List<PyTargetExpression> {
    val references = PsiTreeUtil.findChildrenOfType(value, PyReferenceExpression::class.java) + listOfNotNull(value as? PyReferenceExpression)
    return references.mapNotNull { it.reference.resolve() as? PyTargetExpression }.distinct()
  }

  /**
   * The references to the element in its scope: the class for an attribute, else the function it
   * is declared in, else its file.
   */
  private fun findUsagesInScopeOwner(element: PsiNamedElement): List<PsiElement> {
    val scopeOwner = (element as? PyTargetExpression)?.containingClass
                     ?: PsiTreeUtil.getParentOfType(element, PyFunction::class.java, true)
                     ?: element.containingFile
                     ?: return emptyList()
    val result = ArrayList<PsiElement>()
    PsiTreeUtil.processElements(scopeOwner, VariableContextCollectorFindUsagesInScopeOwnerClosure<PsiElement>(element, result))
    return result
  }
}
