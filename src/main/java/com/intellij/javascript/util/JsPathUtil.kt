/*
 * Builds a display path for a file relative to its content root, and falls back to a home-relative
 * location otherwise.
 */
@file:JvmName("JsPathUtil")
@file:JvmMultifileClass

package com.intellij.javascript.util

import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

@JvmOverloads
fun getPathRelativeToContentRoot(project: Project, file: VirtualFile, prependContentRootName: Boolean = true): String {
  val contentRoot = JSLibraryUtil.getContentRootForFile(project, file)
  return when {
    contentRoot != null -> {
      val relativePath = VfsUtilCore.getRelativePath(file, contentRoot, File.separatorChar)
      // Null when the file is not under the root, so the home-relative path is used instead.
      if (relativePath == null) {
        FileUtil.getLocationRelativeToUserHome(file.presentableUrl)
      }
      else if (prependContentRootName) {
        // An empty path means the file is the root itself; for example, root app and file
        // app/src/a.js give app/src/a.js.
        if (relativePath.isEmpty()) file.name else contentRoot.name + File.separatorChar + relativePath
      }
      else relativePath
    }
    else -> {
      FileUtil.getLocationRelativeToUserHome(file.presentableUrl)
    }
  }
}
