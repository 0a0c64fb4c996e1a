package com.intellij.lang.javascript.modules

import com.intellij.lang.ecmascript6.psi.ES6FromClause
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSElementVisitor
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/**
 * Visits the module imports of a file: the from clause of each import or export ("from 'm'") goes to
 * [processImport], each require('m') call to [processRequire], with a resolver of the module and a builder of the
 * install fixes' module element.
 */
abstract class JSModuleVisitor : JSElementVisitor() {
  open fun isAvailable(element: PsiElement): Boolean = true

  abstract fun processImport(literalElement: PsiElement,
                             quotedLiteralValue: String,
                             references: Array<PsiReference>,
                             importResolver: ImportResolver,
                             pointerBuilder: ModulePointerBuilder)

  abstract fun processRequire(element: JSCallExpression,
                              argument: JSLiteralExpression,
                              importResolver: ImportResolver,
                              pointerBuilder: ModulePointerBuilder)

  override fun visitES6FromClause(fromClause: ES6FromClause) {
    if (!isAvailable(fromClause)) return
    val quoted = fromClause.referenceText ?: return
    val references = JSFileReferencesUtil.calcImportExportFromClauseReferences(fromClause, null)
    processImport(fromClause, quoted, references, ImportResolver { fromClause.resolveReferencedElements() },
                  pointerBuilder(fromClause, quoted))
  }

  override fun visitJSCallExpression(node: JSCallExpression) {
    super.visitJSCallExpression(node)
    val callee = node.methodExpression as? JSReferenceExpression ?: return
    if (callee.qualifier != null || callee.referenceName != "require" || !isAvailable(node)) return
    val argument = node.arguments.singleOrNull() as? JSLiteralExpression ?: return
    if (argument.stringValue == null) return
    processRequire(node, argument, ImportResolver { JSFileReferencesUtil.resolveModuleReferences(argument) },
                   pointerBuilder(argument, argument.text))
  }

  private fun pointerBuilder(element: PsiElement, quoted: String) = ModulePointerBuilder {
    object : InstallNodeModuleQuickFix.ModuleElement {
      override fun getModuleName(): String = JSFileReferencesUtil.getNodeModuleName(quoted.trim('\'', '"', '`'))

      override fun getProject(): Project = element.project
    }
  }

  /** Resolves the imported module (files, directories, declared modules); asked only where a check needs it. */
  fun interface ImportResolver {
    fun resolveImportModules(): Collection<PsiElement>
  }

  /** Builds the module element that the install fixes take. */
  fun interface ModulePointerBuilder {
    fun createPointer(): InstallNodeModuleQuickFix.ModuleElement
  }
}
