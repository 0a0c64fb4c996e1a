/*
 * Predicate over candidate package.json files that returns true to skip any candidate with a
 * node_modules ancestor nearby; otherwise it stores the candidate in the shared reference and
 * returns false.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.atomic.AtomicReference

internal class PackageJsonWebSymbolsRegistryManagerLocatePackageJsonClosure(
  private val result: AtomicReference<VirtualFile?>,
) : (VirtualFile) -> Boolean {
  override fun invoke(candidate: VirtualFile): Boolean {
    var iterations = 4
    var dir = candidate.parent
    // The post-decrement checks 4 down to 0, so at most five ancestors are inspected.
    while (dir != null && iterations-- >= 0) {
      if ("node_modules" == dir.name) return true
      dir = dir.parent
    }

    result.set(candidate)
    return false
  }
}
