/*
 * Resolves the bare module name "react" to the predefined React library file, and adds a "react"
 * import descriptor when that file is the one being imported. Before it creates a reference,
 * getAllReferences asks the TypeScript or default module contributor how "react" resolves. If any
 * of those results is a TypeScript element, no reference is produced. isApplicable excludes files
 * that use the Flow predefined library.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.javascript.JSModuleBaseReference
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.flow.FlowJSResolveScopeProvider
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider
import com.intellij.lang.javascript.modules.JSModuleDescriptorFactory
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor
import com.intellij.lang.javascript.modules.imports.JSSimpleImportDescriptor
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.typescript.modules.TypeScriptModuleReferenceContributor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.ResolveResult

class ReactLibraryModuleReferenceContributor : JSModuleReferenceContributor {
  override fun getAllReferences(unquotedRefText: String, host: PsiElement, offset: Int, provider: PsiReferenceProvider?): Array<PsiReference> {
    // Only the exact text "react" is handled; a subpath such as "react/jsx-runtime" gets no
    // reference.
    if (unquotedRefText != "react") {
      return PsiReference.EMPTY_ARRAY
    }

    val react = JSCorePredefinedLibrariesProvider.getReactLibraryFile()
    if (!isLibraryResolveEnabled(unquotedRefText, host)) {
      return PsiReference.EMPTY_ARRAY
    }

    // The reference always resolves to the library file and carries the default module weight. A
    // rename returns the element unchanged, so the import text is never rewritten.
    return arrayOf(object : JSResolvableModuleReference(host, unquotedRefText, offset) {
      override fun doResolve(element: PsiElement): Array<ResolveResult> {
        return arrayOf(JSResolveResult(element.manager.findFile(react)))
      }

      override fun getWeight(): Int {
        return JSModuleBaseReference.ModuleTypes.DEFAULT.weight()
      }

      override fun handleElementRename(newElementName: String): PsiElement {
        return element
      }
    })
  }

  /**
   * If there are TypeScript files that map react,
   * then we have to cede to them and not provide 'react' module reference
   */
  private fun isLibraryResolveEnabled(unquotedRefText: String, host: PsiElement): Boolean {
    // Uses TypeScript resolution for TypeScript hosts and the default JavaScript resolution for
    // all other hosts.
    val resolveContributor = if (DialectDetector.isTypeScript(host))
      TypeScriptModuleReferenceContributor()
    else
      JSDefaultModuleReferenceContributor()
    val simpleElements = resolveContributor.resolveReferences(host, unquotedRefText)
    // With no results, or only non-TypeScript results, the library reference is allowed; a single
    // TypeScript result blocks it.
    if (simpleElements.isEmpty()) return true
    return simpleElements.none { DialectDetector.isTypeScript(it) }
  }

  override fun isApplicable(host: PsiElement): Boolean {
    return !FlowJSResolveScopeProvider.useFlowPredefinedLibrary(host.containingFile)
  }
  override fun getAdditionalDescriptors(configuration: JSImportPathConfiguration, baseDescriptor: JSImportDescriptor): List<JSImportDescriptor> {
    // The base descriptor must be a JSImportedElementDescriptor here, because the cast throws for
    // any other type. Every other file gets no extra descriptors.
    return if (configuration.fileToImport == JSCorePredefinedLibrariesProvider.getReactLibraryFile()) {
      listOf<JSImportDescriptor>(JSSimpleImportDescriptor(JSModuleDescriptorFactory.createModuleDescriptor(
        "react", configuration.fileToImport, configuration.place),
                                                          baseDescriptor as JSImportedElementDescriptor))
    } else {
      emptyList<JSImportDescriptor>()
    }
  }

}
