package com.intellij.lang.javascript.frameworks.html

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileSystemItem

internal val staticDirectories = listOf("static", "public")

fun getFixedDirectories(
  file: PsiFileSystemItem?,
  names: Collection<String>,
  direct: Boolean = false
): Collection<PsiFileSystemItem> {
  // A null file, or one without a manager, yields an empty result.
  val manager = file?.manager ?: return emptyList()
  // Directories with no PsiDirectory are dropped.
  return getFixedVirtualFiles(file, names, direct).mapNotNull {
    manager.findDirectory(it)
  }
}

// Walks up from the file's directory; stops at the first ancestor whose name is one of the names,
// otherwise (unless direct) collects matching subdirectories of each ancestor.
fun getFixedVirtualFiles(
  file: PsiFileSystemItem?,
  names: Collection<String>,
  direct: Boolean = false
): Collection<VirtualFile> {
  // Starts at the file's own directory and ends after the file system root.
  val parents = generateSequence(file?.parent as? PsiDirectory) { dir -> dir.parent }
  // A set, so a directory found from several ancestors is kept once.
  val result = mutableSetOf<VirtualFile>()
  for (parent in parents) {
    if (parent.name in names) {
      result += parent.virtualFile
      // Ancestors above a matching directory are never searched.
      break
    }
    if (!direct) {
      for (routeName in names) {
        parent.findSubdirectory(routeName)
          ?.let {
            result += it.virtualFile
          }
      }
    }
  }
  return result
}
