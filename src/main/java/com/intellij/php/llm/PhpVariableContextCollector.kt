/*
 * Builds PHP snippets that give context for a variable, PHPDoc variable or parameter, with its
 * name replaced by a placeholder in the snippet text. Each public entry point runs inside a smart
 * read action, and declared elements go through createContextForNamedElement. That method finds
 * the nearest enclosing scope that is not a closure. For a function it emits the namespace line,
 * doc comment and full function text, wrapped in the class signature for methods; for any other
 * scope it emits only the enclosing statement.
 */
package com.intellij.php.llm

import com.intellij.lang.ASTNode
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.source.codeStyle.IndentHelper
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.codeInsight.PhpScopeHolder
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Statement
import com.jetbrains.php.lang.psi.elements.Variable

object PhpVariableContextCollector {
  suspend fun createContextPrompt(project: Project, variable: Variable, namePlaceholder: String): String =
    smartReadAction(project) {
      val declaration = variable.resolve()
      // A usage that resolves to a declaring Variable gets the declaration's full context;
      // otherwise only the statement around the usage is shown.
      if (declaration is Variable && declaration.isDeclaration) {
        declaration.createContextForNamedElement(namePlaceholder)
      }
      else {
        "<?php\n${variable.statementText()}".replace(variable.name, namePlaceholder)
      }
    }

  suspend fun createContextPrompt(project: Project, variable: PhpDocVariable, namePlaceholder: String): String =
    smartReadAction(project) {
      return@smartReadAction variable.createContextForNamedElement(namePlaceholder)
    }

  suspend fun createContextPrompt(project: Project, parameter: Parameter, namePlaceholder: String): String =
    smartReadAction(project) {
      return@smartReadAction parameter.createContextForNamedElement(namePlaceholder)
    }

  private fun PsiNamedElement.createContextForNamedElement(namePlaceholder: String): String {
    val originalName = this.name ?: ""
    val nearestNonClosureScopeHolder = PhpVariableContextCollector.getNearestNonClosureScopeHolder(this)
    val function = nearestNonClosureScopeHolder as? Function
    // Top-level code, or any scope holder that is not a function, falls back to the text of the
    // single enclosing statement.
    if (function == null) {
      return "<?php\n${this.statementText()}".replace(originalName, namePlaceholder)
    }

    val fqn = PhpLangUtil.toName(function.namespaceName)
    val namespace = if (fqn.isEmpty()) "" else "namespace $fqn;\n"

    val clazz = (function as? Method)?.containingClass
    val classSignature = clazz?.let { PhpClassContextCollector.buildClassSignature(it, it.name) }
    // The function's indent prefixes both the doc comment and the function text, so they line up
    // inside the class body.
    val ident = indent(function)
    val docComment = function.docComment?.text?.let { "$ident$it\n" }
      ?.replace(originalName, namePlaceholder) ?: ""
    val functionText = function.text.replace(originalName, namePlaceholder)

    if (classSignature != null) {
      // For a Field, its usages from PhpFieldContextCollector go inside a dummy function f, so the
      // snippet stays valid PHP inside the class braces.
      val promotedPropertyUsages = (this as? Field)?.let {
        """
  function f() {
  ${PhpFieldContextCollector.buildUsages(it, clazz).replace(originalName, namePlaceholder)}
  }"""
      } ?: ""

      return """<?php
$namespace$classSignature{
$docComment$ident$functionText$promotedPropertyUsages
}
"""
    }

    return "<?php\n$namespace$docComment$functionText\n"
  }

  fun indent(element: PsiElement): String {
    val node: ASTNode = element.node ?: return "  "
    // IndentHelper returns a column count, turned into that many spaces; an element without an AST
    // node gets two spaces.
    return " ".repeat(IndentHelper.getInstance().getIndent(element.containingFile, node))
  }

  /**
   * Skips enclosing closures and returns the nearest scope holder that is not a closure, stopping at a class.
   */
  private fun getNearestNonClosureScopeHolder(declaration: PsiElement): PhpScopeHolder? {
    val scopeHolder = PhpPsiUtil.getScopeHolder(declaration)
    if (scopeHolder !is Function || !scopeHolder.isClosure) {
      return scopeHolder
    }

    // The search starts above the closure itself, skips further closures, and stops at an
    // enclosing class.
    return PhpPsiUtil.getParentByCondition(
      scopeHolder, true,
      Condition { e: PsiElement? -> e is PhpScopeHolder && (e !is Function || !e.isClosure) },
      Condition { e: PsiElement? -> e is PhpClass }
    ) as PhpScopeHolder?
  }

  private fun PsiElement.statementText(): String? {
    // Takes the text of the nearest Statement ancestor, or null if there is none.
    return PsiTreeUtil.getParentOfType(this, Statement::class.java)?.text
  }
}
