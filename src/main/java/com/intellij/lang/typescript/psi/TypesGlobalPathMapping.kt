/*
 * Resolves declaration modules when the module name was computed against the global types
 * directory. The lookup starts from the context element's file and finds the nearest node_modules
 * resolve root. If there is none, it falls back to node_modules directly under the guessed project
 * directory. It then delegates the search to TypesModulePathMapping.findInNodeModules.
 */
package com.intellij.lang.typescript.psi

import com.intellij.lang.javascript.modules.JSNodeModuleStructure
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

class TypesGlobalPathMapping : TypeScriptDeclarationModulePathMapping {
  override fun isAvailable(moduleName: String, structure: JSNodeModuleStructure): Boolean =
    structure.directoryToCalcModuleName == TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory()

  override fun getMappedModules(moduleName: String, structure: JSNodeModuleStructure, element: JSQualifiedNamedElement): VirtualFile? {
    // The structure is used only for the availability check, and the lookup itself depends on the
    // name and element alone.
    return getMappedFile(moduleName, element)
  }

  companion object {
    fun getMappedFile(moduleName: String, context: PsiElement?): VirtualFile? {
      // This is null when there is no context element, it has no containing file, or that file has
      // no virtual file, and then the result is null.
      val file = context?.containingFile?.virtualFile
      if (file != null) {
        var contextModuleRoot: VirtualFile? = NodeModuleUtil.findUpClosestNodeModulesResolveRoot(file)
        if (contextModuleRoot == null) {
          // This fallback also yields null when the project directory cannot be guessed or has no
          // node_modules child.
          val contextRoot = ProjectUtil.guessProjectDir(context.project)

          contextModuleRoot = contextRoot?.findChild("node_modules")
        }
        if (contextModuleRoot != null) {
          return TypesModulePathMapping.findInNodeModules(contextModuleRoot, moduleName)
        }
      }

      return null
    }
  }
}
