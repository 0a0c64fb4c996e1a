/*
 * Wraps a base scope and accepts a file only if the base scope contains it and the file's Node
 * module structure names the @types/node package.
 */
package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.lang.javascript.modules.JSNodeModuleStructure
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.DelegatingGlobalSearchScope
import com.intellij.psi.search.GlobalSearchScope

internal class NodeTypesSearchScope(
  baseScope: GlobalSearchScope, private val project: Project,
) : DelegatingGlobalSearchScope(baseScope) {

  override fun contains(file: VirtualFile): Boolean {
    if (!super.contains(file)) return false
    // Files with no Node module structure are excluded.
    val structure = JSNodeModuleStructure.getStructure(project, file) ?: return false
    return structure.packageName == TYPES_NODE_PACKAGE
  }

  companion object {
    private const val TYPES_NODE_PACKAGE = "@types/node"
  }

}
