/*
 * Reports imported names that the resolved modules do not provide. Both visit methods first ask
 * resolvedFileModules for the modules of the enclosing import's from clause, and they stop without
 * a report when it yields null. A default binding is reported when none of the modules has a
 * default export. A specifier is reported when it resolves to nothing, even over aliases. Quick
 * fixes come from getFixes, which returns none here and which subclasses may override.
 */
package com.intellij.lang.javascript.modules

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.psi.PsiElement

/**
 * Checks the names an import takes from the modules its from clause resolves to: a default binding needs a default export,
 * a specifier a declaration of its name. Imports whose modules do not resolve, or resolve to something other than
 * JavaScript files, are left to the module checks.
 */
open class ES6CheckImportVisitor {
  /**
   * Both visit methods call this with a null result and a null problem kind.
   */
  open fun getFixes(importExportPart: ES6ImportExportDeclarationPart,
                    resolveResult: PsiElement?,
                    resolveProblemKind: JSResolveResult.ProblemKind?): Array<LocalQuickFix> = LocalQuickFix.EMPTY_ARRAY

  fun visitES6ImportedBindingImpl(importedBinding: ES6ImportedBinding, holder: ProblemsHolder, type: ProblemHighlightType) {
    // A namespace import such as import * as ns takes the whole module, so it needs no default
    // export.
    if (importedBinding.isNamespaceImport) return
    val modules = resolvedFileModules(importedBinding) ?: return
    // One default export in any candidate module is enough. With two resolved files where only the
    // second has an export default, nothing is reported.
    if (modules.any { ES6PsiUtil.findDefaultExports(it).isNotEmpty() }) return
    holder.registerProblem(importedBinding, JavaScriptBundle.message("javascript.module.default.export.not.declared"), type,
                           *getFixes(importedBinding, null, null))
  }

  fun visitSpecifierImpl(holder: ProblemsHolder, specifier: ES6ImportExportSpecifier, type: ProblemHighlightType) {
    val name = specifier.declaredName ?: return
    // Only the null check matters here; the lookup of the name itself is done by
    // resolveOverAliases.
    resolvedFileModules(specifier) ?: return
    if (specifier.resolveOverAliases().isNotEmpty()) return
    // The name alone is highlighted where possible, falling back to the whole specifier when there
    // is no name element.
    val nameElement = specifier.referenceNameElement ?: specifier
    holder.registerProblem(nameElement, JavaScriptBundle.message("javascript.unresolved.symbol.message", name), type,
                           *getFixes(specifier, null, null))
  }

  private fun resolvedFileModules(part: ES6ImportExportDeclarationPart): Collection<PsiElement>? {
    // Parts of export declarations yield null, so only imports are checked.
    val declaration = part.declaration as? ES6ImportDeclaration ?: return null
    val modules = declaration.fromClause?.resolveReferencedElements() ?: return null
    // An empty result, or any target that is not a JSFile (for example a mix of a file and a
    // directory), gives null, so no problem is reported.
    return if (modules.isNotEmpty() && modules.all { it is JSFile }) modules else null
  }
}
