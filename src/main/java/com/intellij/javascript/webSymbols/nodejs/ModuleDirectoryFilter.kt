package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.vfs.VirtualFile

/**
 * Predicate that accepts a file only when it is a directory.
 */
internal object ModuleDirectoryFilter : (VirtualFile) -> Boolean {
  override fun invoke(it: VirtualFile): Boolean = it.isDirectory
}
