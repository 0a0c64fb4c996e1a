/*
 * Extends the ES6 import check visitor so an imported binding's quick fixes can gain one that
 * enables a compiler option. getFixes starts from the base fixes. It asks the inspection's
 * getEnableOptionFix only when the containing file has a tsconfig that does not allow synthetic
 * default imports, and it otherwise returns the base fixes unchanged.
 */
package com.intellij.lang.javascript.modules

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.psi.PsiElement

class TypeScriptCheckImportInspectionCreateVisitorImportVisitorClosure1x1(private val inspection: TypeScriptCheckImportInspection)
  : ES6CheckImportVisitor() {

  override fun getFixes(importExportPart: ES6ImportExportDeclarationPart,
                        resolveResult: PsiElement?,
                        resolveProblemKind: JSResolveResult.ProblemKind?): Array<LocalQuickFix> {
    val result = super.getFixes(importExportPart, resolveResult, resolveProblemKind)
    if (importExportPart is ES6ImportedBinding) {
      // Without a config there is no option to enable, so the base fixes are returned as they are.
      val tsConfig = TypeScriptConfigUtil.getConfigForPsiFile(importExportPart.containingFile) ?: return result
      if (!tsConfig.allowSyntheticDefaultImports()) {
        val fix = inspection.getEnableOptionFix(importExportPart, tsConfig) ?: return result
        // Arrays have a fixed size, so the base fixes are copied into a list and the option fix is
        // appended after them.
        val newResult = ArrayList<LocalQuickFix>()
        newResult.addAll(result)
        newResult.add(fix)
        return newResult.toTypedArray()
      }
    }
    return result
  }
}
