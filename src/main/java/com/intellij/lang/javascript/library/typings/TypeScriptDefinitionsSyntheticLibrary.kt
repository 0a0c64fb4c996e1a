/*
 * Wraps another synthetic library and reports the same source roots, while excluding every
 * non-directory file that is not a TypeScript definition file; directories are never excluded by
 * this condition.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.vfs.VirtualFile

abstract class TypeScriptDefinitionsSyntheticLibrary(id: String,
                                                     private val delegateLibrary: SyntheticLibrary)
  : SyntheticLibrary(id, { isDir, filename, _, _, _ -> !isDir && !TypeScriptUtil.isDefinitionFile(filename) }) {

  override fun getSourceRoots(): Collection<VirtualFile> {
    return delegateLibrary.sourceRoots
  }

  // Equality and hash code are those of the delegate, so an instance compares equal to its
  // delegate library itself.
  override fun equals(other: Any?): Boolean = delegateLibrary == other

  override fun hashCode(): Int {
    return delegateLibrary.hashCode()
  }
}
