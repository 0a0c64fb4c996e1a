package com.intellij.lang.typescript.psi

import com.intellij.lang.javascript.modules.JSNodeModuleStructure
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.openapi.vfs.VirtualFile

/**
 * Maps the module of a declaration found in an installed package to the module that code should name instead.
 */
interface TypeScriptDeclarationModulePathMapping {
  fun isAvailable(moduleName: String, structure: JSNodeModuleStructure): Boolean

  fun getMappedModules(moduleName: String, structure: JSNodeModuleStructure, element: JSQualifiedNamedElement): VirtualFile?
}
