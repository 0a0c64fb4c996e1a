/*
 * Checks TypeScript imports: createVisitor builds a TypeScriptCheckImportVisitor from this
 * inspection, the problems holder and a flag that is true only for a TypeScript file whose checker
 * provider is the language-service one. The public helpers give that work shared rules. They find
 * where a module name sits inside the error element, decide whether a tsconfig's module resolution
 * is acceptable, and decide whether a resolved module counts. They also build a quick fix that
 * turns on a compiler option for default imports.
 */
package com.intellij.lang.javascript.modules

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.config.JSModuleResolution
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.inspections.JSInspection
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.lang.typescript.compiler.TypeScriptLanguageServiceAnnotatorCheckerProvider
import com.intellij.lang.typescript.inspection.TypeScriptConfigEnableOptionFix
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.jsonSchema.impl.JsonSchemaType

class TypeScriptCheckImportInspection : JSInspection() {
  override fun createVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor {
    val file = holder.file
    // The dialect check runs first, so the checker provider is looked up only for TypeScript
    // files.
    val isServiceEnabled = isFileAcceptable(file) &&
                           TypeScriptAnnotatorCheckerProvider.getCheckerProvider(file) is TypeScriptLanguageServiceAnnotatorCheckerProvider
    return TypeScriptCheckImportVisitor(this, holder, isServiceEnabled)
  }

  /**
   * The offset is relative to the element's own text and uses the first match; for text 'lodash'
   * with its quotes and module name lodash, the index is 1 and the range is 1 to 7.
   */
  fun getRangeForError(psiElementForError: PsiElement, moduleName: String) : TextRange {
    val indexOfModuleName = StringUtil.indexOf(psiElementForError.text, moduleName)
    return TextRange(indexOfModuleName, indexOfModuleName + moduleName.length)
  }

  private fun isFileAcceptable(file: PsiFile): Boolean {
    return DialectDetector.isTypeScript(file)
  }

  /**
   * A missing config counts as acceptable; only CLASSIC effective resolution is rejected.
   */
  fun checkConfigIsAcceptable(tsConfig: TypeScriptConfig?) : Boolean {
    if (tsConfig == null) {
      return true
    }
    return tsConfig.effectiveResolution != JSModuleResolution.CLASSIC
  }

  /**
   * TypeScript elements always pass; any other element needs a backing virtual file that is not
   * judged a probable library file.
   */
  fun isAcceptableModule(it: PsiElement): Boolean {
    if (DialectDetector.isTypeScript(it)) {
      return true
    }
    val virtualFile = PsiUtilCore.getVirtualFile(it)
    return virtualFile != null && !JSLibraryUtil.isProbableLibraryFile(virtualFile)
  }

  // Offers to enable allowSyntheticDefaultImports, or esModuleInterop when a non-definition module has an export assignment
  fun getEnableOptionFix(importExportPart: ES6ImportedBinding, tsConfig: TypeScriptConfig): LocalQuickFix? {
    val declaration = importExportPart.declaration
    // No declaration or no from clause means there is nothing to resolve, so no fix is offered.
    val importedFrom = declaration?.fromClause ?: return null
    val resolveReferencedElements = importedFrom.resolveReferencedElements()
    if (resolveReferencedElements.isEmpty()) return null
    var preferAllow = true
    // Resolved elements that are not files are skipped; definition files leave preferAllow as it
    // is.
    for (module in resolveReferencedElements) {
      if (module is PsiFile) {
        if (!TypeScriptUtil.isDefinitionFile(module)) {
          // One non-definition file without an export assignment rules out any fix for the whole
          // import.
          if (TypeScriptPsiUtil.findExportAssignment(module) == null) return null
          preferAllow = false
        }
      }
    }
    // The check is for the option's presence in the config, not its value.
    val configHasESInterop = tsConfig.hasCompilerOption("esModuleInterop")
    // For example, an import that resolves only to definition files, with no esModuleInterop in
    // the config, gets allowSyntheticDefaultImports; one resolving to a plain module with an
    // export assignment gets esModuleInterop.
    val optionName = if (!configHasESInterop && preferAllow) "allowSyntheticDefaultImports" else "esModuleInterop"
    return TypeScriptConfigEnableOptionFix(optionName, JsonSchemaType._boolean, "true")
  }

}
