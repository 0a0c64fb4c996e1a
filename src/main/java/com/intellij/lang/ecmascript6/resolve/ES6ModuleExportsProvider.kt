/*
 * Reports ES6 and TypeScript module exports to a module-elements processor. TypeScript classes
 * hand their members straight to the processor. For files, embedded modules and TypeScript
 * modules, the declarations first pass through an ES6ExportedElementsProcessor wrapper, and
 * default-export assignments are then fed separately. getAdditionalScopes lists the modules that
 * `export * from` declarations resolve to, which gives callers further scopes to search.
 */
package com.intellij.lang.ecmascript6.resolve

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.DECLARATIONS
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.ES6ExportedElementsProcessor
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.findDefaultExports
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.getFromClauseResolvedReferences
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.isEmbeddedModule
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.isExternalModule
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.processDeclarationsInScope
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState

internal class ES6ModuleExportsProvider : JSModuleExportsProvider {
  override fun processExports(scope: PsiElement, processor: JSModuleElementsProcessor, weak: Boolean): Boolean {
    if (scope is JSClass && DialectDetector.isTypeScript(scope)) {
      // TypeScript classes: members are processed directly
      return processDeclarationsInScope(scope, processor, false)
    }

    // Any other scope exports nothing, and returning true lets the caller continue.
    if (!isModuleLike(scope)) return true

    val elementsProcessor = ES6ExportedElementsProcessor(processor)
    // This is a var because a rejected default export can still turn the result false after the
    // declaration pass.
    var processingResult = processDeclarationsInScope(scope, elementsProcessor, false)

    val defaults = findDefaultExports(scope)
    for (defaultExport in defaults) {
      // Only ES6ExportDefaultAssignment entries are fed here. The loop does not break on false, so
      // every default is offered even after the processor asks to stop; only the returned result
      // records the refusal.
      if (defaultExport is ES6ExportDefaultAssignment && !processor.execute(defaultExport, ResolveState.initial())) {
        processingResult = false
      }
    }
    return processingResult
  }

  private fun isModuleLike(scope: PsiElement) = scope is TypeScriptModule || isEmbeddedModule(scope) || scope is JSFile

  /**
   * Only external modules that are JSElements contribute extra scopes; everything else gets an
   * empty list.
   */
  override fun getAdditionalScopes(scope: PsiElement): Collection<PsiElement> = if (isExternalModule(scope) && scope is JSElement) {
    JSStubBasedPsiTreeUtil.getChildrenByType(scope, DECLARATIONS)
      .asSequence()
      .mapNotNull {
        // Declarations that are not export-all give an empty list, and a missing from clause gives
        // null, which mapNotNull drops. For example, two `export * from` lines that each resolve
        // to one file yield two scopes after flatten.
        if (it is ES6ExportDeclaration && it.isExportAll) it.fromClause?.let { fromClause -> getFromClauseResolvedReferences(fromClause) }
        else emptyList<PsiElement>()
      }
      .flatten()
      .toList()
  } else {
    emptyList()
  }
}
