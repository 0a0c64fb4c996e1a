/*
 * Limits the package.json imports mapping to TypeScript hosts. It replaces the inherited extension
 * merge with getTypeScriptExtensionsByJs. It offers the superclass's additional import descriptors
 * only when hasNewNodeResolutionInTypeScript accepts the configuration, and returns an empty list
 * otherwise.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.psi.PsiElement

class TypeScriptPackageJsonImportsMappingContributor: JSPackageJsonImportsMappingContributor() {
  override fun mergeWithStandardExtensions(ext: String): Array<String> {
    return getTypeScriptExtensionsByJs(ext)
  }

  override fun isApplicable(host: PsiElement): Boolean {
    return DialectDetector.isTypeScript(host)
  }

  override fun getAdditionalDescriptors(configuration: JSImportPathConfiguration, baseDescriptor: JSImportDescriptor): List<JSImportDescriptor> {
    return if (hasNewNodeResolutionInTypeScript(configuration)) super.getAdditionalDescriptors(configuration, baseDescriptor)
    else emptyList()
  }
}
