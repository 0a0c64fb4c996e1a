/*
 * Resolves a path by trying ever shorter suffixes of it under module content roots and returning
 * the first file found. At each suffix, roots of modules with web features are checked before all
 * other roots.
 */
@file:JvmName("LocalFileSystemFileFinderKt")

package com.intellij.javascript.debugger

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleTypeWithWebFeatures
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartList

fun findByRelativePath(path: String, project: Project): VirtualFile? {
  val contentRoots = SmartList<VirtualFile>()
  val webContentRoots = SmartList<VirtualFile>()
  for (module in ModuleManager.getInstance(project).modules) {
    val collection = if (ModuleTypeWithWebFeatures.isAvailable(module)) webContentRoots else contentRoots
    collection.addAll(ModuleRootManager.getInstance(module).contentRoots)
  }

  var i = path.indexOf('/', 0)
  while (i != -1) {
    val subPath = path.substring(i + 1, path.length)
    webContentRoots.asSequence()
      .map { it.findFileByRelativePath(subPath) }
      .firstOrNull { it != null }
      ?.let { return it }

    contentRoots.asSequence()
      .map { it.findFileByRelativePath(subPath) }
      .firstOrNull { it != null }
      ?.let { return it }

    // The next search starts at i + 2, skipping a slash right after the current one. For "/a/b.js"
    // the suffixes tried are "a/b.js", then "b.js".
    i = path.indexOf('/', i + 2)
  }
  return null
}
