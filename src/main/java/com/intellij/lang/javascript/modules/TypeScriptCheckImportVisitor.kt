/*
 * Reports TypeScript imports that cannot be resolved, or that name an npm package which is missing
 * or has no typings, as problems in the inspection's holder. Each import literal first goes
 * through checkAsNodePackage, which reads tsconfig, package.json and node_modules. Only when that
 * check declines and the resolver finds no module are the literal's individual references
 * validated. Binding and specifier visits are handed to a separate ES6 import visitor. Every
 * report goes through shouldIgnoreErrors, and problemHighlightType lowers default reports to
 * INFORMATION when isServiceEnabled is true.
 */
package com.intellij.lang.javascript.modules

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.config.JSModuleResolution
import com.intellij.lang.javascript.frameworks.modules.JSResolvableModuleReference
import com.intellij.lang.javascript.inspections.JSFileReferencesInspection
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.psi.util.PsiUtilCore

class TypeScriptCheckImportVisitor : JSModuleVisitor {
  private val inspection: TypeScriptCheckImportInspection
  private val holder: ProblemsHolder
  /**
   * When true, every report that uses the default highlight type becomes INFORMATION instead of
   * ERROR.
   */
  private val isServiceEnabled: Boolean
  /**
   * Created once per visitor from the inspection; binding and specifier checks are forwarded to it
   * together with this holder and the computed highlight type.
   */
  private val importVisitor: ES6CheckImportVisitor

  constructor(inspection: TypeScriptCheckImportInspection, holder: ProblemsHolder, isServiceEnabled: Boolean) {
    this.inspection = inspection
    this.holder = holder
    this.isServiceEnabled = isServiceEnabled
    this.importVisitor = TypeScriptCheckImportInspectionCreateVisitorImportVisitorClosure1x1(inspection)
  }

  /**
   * Each visit method checks this first, so non-TypeScript elements are never reported by this
   * visitor.
   */
  override fun isAvailable(element: PsiElement): Boolean {
    return DialectDetector.isTypeScript(element)
  }

  override fun visitES6ImportedBinding(importedBinding: ES6ImportedBinding) {
    if (!isAvailable(importedBinding)) return
    val type = problemHighlightType
    // Skips the delegate when the computed type is INFORMATION and the run is not on the fly,
    // since such a report would be dropped anyway.
    if (shouldIgnoreErrors(type)) return
    importVisitor.visitES6ImportedBindingImpl(importedBinding, holder, type)
  }

  override fun visitES6ImportExportSpecifier(specifier: ES6ImportExportSpecifier) {
    if (!isAvailable(specifier)) return
    // A missing declaration or from clause gives an empty list, so the ambient-module check below
    // does not match.
    val identifiers = specifier.declaration?.fromClause?.resolveReferencedElements() ?: emptyList()
    // A shorthand ambient module (declare module "x"; with no body) accepts any imported name, so
    // the specifier is not checked.
    if (identifiers.any { it is TypeScriptModule && it.isShorthandAmbientModule }) return
    val type = problemHighlightType
    if (shouldIgnoreErrors(type)) return
    importVisitor.visitSpecifierImpl(holder, specifier, type)
  }

  override fun processImport(
    literalElement: PsiElement,
    quotedLiteralValue: String,
    references: Array<PsiReference>,
    importResolver: JSModuleVisitor.ImportResolver,
    pointerBuilder: JSModuleVisitor.ModulePointerBuilder
  ) {
    checkImports(literalElement, quotedLiteralValue, references, importResolver, pointerBuilder)
  }

  override fun processRequire(
    element: JSCallExpression,
    argument: JSLiteralExpression,
    importResolver: JSModuleVisitor.ImportResolver,
    pointerBuilder: JSModuleVisitor.ModulePointerBuilder
  ) {
    // require calls are not checked
  }

  private fun checkImports(
    psiElementForError: PsiElement,
    refText: String,
    references: Array<PsiReference>,
    importResolver: JSModuleVisitor.ImportResolver,
    pointerBuilder: JSModuleVisitor.ModulePointerBuilder
  ) {
    // A true result means the package check handled the import, whether it reported a problem or
    // not.
    if (checkAsNodePackage(psiElementForError, refText, importResolver, pointerBuilder)) return
    val modules = importResolver.resolveImportModules()
    // Any module found by the resolver counts as a valid import, so the per-reference check runs
    // only when nothing resolves.
    if (modules.isNotEmpty()) return

    validateImportReferences(references)
  }

  private fun validateImportReferences(references: Array<PsiReference>) {
    var validImportReferenceFound: Boolean = false
    val invalidImportReferences = mutableListOf<PsiReference>()
    for (ref in references) {
      // A file reference counts only if it is the last path segment. For "./a/b", a resolved "a"
      // alone does not make the import valid, and an unresolved "b" lands in the invalid list.
      if (ref is PsiPolyVariantReference && ref.multiResolve(false).isNotEmpty()) {
        if (ref !is FileReference || ref.isLast) validImportReferenceFound = true
      } else if (ref.resolve() != null) {
        // a resolved file reference only counts when it is the last path part
        if (ref !is FileReference || ref.isLast) validImportReferenceFound = true
      } else {
        // Unresolved JSResolvableModuleReference instances are never reported by this method.
        if (!(ref is JSResolvableModuleReference)) invalidImportReferences.add(ref)
      }
    }
    if (!validImportReferenceFound && references.isNotEmpty()) {
      // Only the first failing reference is reported; if every failure is a
      // JSResolvableModuleReference, nothing is reported.
      val referenceWithError = invalidImportReferences.firstOrNull() ?: return
      val type = problemHighlightType
      if (shouldIgnoreErrors(type)) return

      holder.registerProblem(referenceWithError, JSFileReferencesInspection.getErrorDescription(referenceWithError, holder.project), type)
    }
  }

  private fun checkAsNodePackage(
    psiElementForError: PsiElement,
    refText: String,
    importResolver: JSModuleVisitor.ImportResolver,
    pointerBuilder: JSModuleVisitor.ModulePointerBuilder
  ): Boolean {
    val packageName = JSFileReferencesUtil.getNodeModuleName(refText)
    // Returning false here and below hands the import back to the generic resolution check in
    // checkImports.
    if (!JSFileReferencesUtil.isAcceptableNodeModulesPackageName(packageName)) return false
    val psiFile = psiElementForError.containingFile
    val configForPsiFile = TypeScriptConfigUtil.getConfigForPsiFile(psiFile)
    if (!inspection.checkConfigIsAcceptable(configForPsiFile)) return false
    val virtualFile = PsiUtilCore.getVirtualFile(psiFile) ?: return false

    val modules = importResolver.resolveImportModules()
    val isAnyAcceptableModuleFound = modules.any { inspection.isAcceptableModule(it) }

    // One acceptable module, or more than one candidate module, ends the check with no report.
    if (isAnyAcceptableModuleFound || modules.size > 1) return true

    // The search starts at the tsconfig file when there is one, otherwise at the source file
    // itself.
    val configPath = configForPsiFile?.configFile ?: virtualFile
    val nodeModulesResolveRoot = NodeModuleUtil.findUpClosestNodeModulesResolveRoot(configPath)
    var packageJson =
      NodeModuleUtil.findPackageJsonByNodeModules(nodeModulesResolveRoot) ?: PackageJsonUtil.findChildPackageJsonFile(configPath.parent)
    val isNodeJSCoreModule = NodeCoreLibraryManager.isCoreModuleName(packageName)
    // Core modules such as "fs" map to "@types/node"; other packages, for example "lodash", map to
    // "@types/lodash".
    val typesModuleName = if (isNodeJSCoreModule) "@types/node" else "@types/$packageName"
    if (!isNodeJSCoreModule) {
      if (packageJson == null) return false

      val packageJsonData = PackageJsonData.getOrCreate(packageJson)
      // The @types package is already declared in package.json, so the check declines.
      if (packageJsonData.isDependencyOfAnyType(typesModuleName)) return false

      if (!packageJsonData.isDependencyOfAnyType(packageName)) {
        val packageLink = pointerBuilder.createPointer()
        // Without a config, or under CLASSIC resolution, the report is INFORMATION only and false
        // is returned, so reference validation still runs afterwards.
        val isResolutionAllowsToTreatAsError = configForPsiFile != null && configForPsiFile.getEffectiveResolution() != JSModuleResolution.CLASSIC
        val reporter = createReporter(psiElementForError, packageName, !isResolutionAllowsToTreatAsError)
        NpmUsedModulesInstalledInspection.reportModulesIsNotInstalledErrorWithFixes(packageLink,
                                                                                     listOf(packageJson),
                                                                                     false,
                                                                                     nodeModulesResolveRoot,
                                                                                     reporter)
        return isResolutionAllowsToTreatAsError
      }

      // The package is declared, so its installed package.json decides whether typings are
      // present.
      val typingsState = NpmUsedModulesInstalledInspection.modulePackageJsonHasTypings(packageName, nodeModulesResolveRoot)

      if (typingsState == NpmUsedModulesInstalledInspection.ModuleTypingsState.HAS_TYPINGS) return false
      if (typingsState == NpmUsedModulesInstalledInspection.ModuleTypingsState.MODULE_DIRECTORY_NOT_EXIST) {
        val packageLink = pointerBuilder.createPointer()
        val reporter = createReporter(psiElementForError, packageName, false)
        NpmUsedModulesInstalledInspection.reportModulesIsNotInstalledErrorWithFixes(packageLink,
                                                                                     listOf(packageJson),
                                                                                     true,
                                                                                     nodeModulesResolveRoot,
                                                                                     reporter)
        // A declared but uninstalled package is reported here, and the generic check is skipped.
        return true
      }
    }
    // Scoped package names get no @types suggestion; this line is also reached for core modules.
    if (packageName.startsWith("@")) return false

    val packageLink = pointerBuilder.createPointer()
    // Reached for core modules and for declared packages whose typings state is neither
    // HAS_TYPINGS nor MODULE_DIRECTORY_NOT_EXIST.
    val moduleElementWrapper = TypeScriptCheckImportInspectionCreateVisitorCheckAsNodePackageModuleElementWrapperClosure1x1(packageLink, packageName, typesModuleName, psiElementForError)
    registerErrorWithFixes(packageJson, moduleElementWrapper, psiElementForError, packageName, modules)
    return true
  }

  private fun createReporter(
    psiElementForError: PsiElement,
    moduleName: String,
    infoOnly: Boolean
  ) = NpmUsedModulesInstalledInspection.Reporter { text, fixes ->
    val rangeForError = inspection.getRangeForError(psiElementForError, moduleName)
    // infoOnly forces INFORMATION, which shouldIgnoreErrors then drops in batch runs.
    val type = if (infoOnly) ProblemHighlightType.INFORMATION else problemHighlightType
    if (shouldIgnoreErrors(type)) return@Reporter
    holder.registerProblem(psiElementForError, text, type, rangeForError, *fixes.toTypedArray())
  }

  private fun registerErrorWithFixes(
    packageJson: VirtualFile?,
    moduleElementWrapper: InstallNodeModuleQuickFix.ModuleElement,
    psiElementForError: PsiElement,
    moduleName: String,
    modules: Collection<PsiElement>
  ) {
    // Without a package.json the plain install fix gets an empty list; otherwise the fix adds the
    // package to devDependencies of that file.
    val fix =
      if (packageJson == null) InstallNodeModuleQuickFix(moduleElementWrapper, emptyList())
      else InstallNodeModuleAddToDevDependenciesQuickFix(moduleElementWrapper, listOf(packageJson))

    val rangeForError = inspection.getRangeForError(psiElementForError, moduleName)
    // At this point modules has at most one entry and none of them is acceptable; a resolved
    // module lowers the report to INFORMATION.
    val defaultHighlight = if (modules.isNotEmpty()) ProblemHighlightType.INFORMATION else problemHighlightType
    if (shouldIgnoreErrors(defaultHighlight)) return

    val text = JavaScriptBundle.message("typescript.types.module.not.installed.warning", moduleName)
    holder.registerProblem(psiElementForError, text, defaultHighlight, rangeForError, fix)
  }

  private fun shouldIgnoreErrors(problemHighlightType: ProblemHighlightType): Boolean {
    // On-the-fly runs keep every report; batch runs drop only INFORMATION-level ones.
    return !holder.isOnTheFly && problemHighlightType == ProblemHighlightType.INFORMATION
  }

  /**
   * Recomputed on each access from isServiceEnabled.
   */
  private val problemHighlightType: ProblemHighlightType
    get() = if (isServiceEnabled) ProblemHighlightType.INFORMATION else ProblemHighlightType.ERROR
}
