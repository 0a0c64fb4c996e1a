// Stand-in for the host platform's Kotlin project helpers (guessProjectDir, getProjectStoreDirectory).
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

fun Project.guessProjectDir(): VirtualFile? = ProjectUtil.guessProjectDir(this)

fun getProjectStoreDirectory(file: VirtualFile): VirtualFile? =
  if (file.isDirectory) file.findChild(Project.DIRECTORY_STORE_FOLDER)?.takeIf { it.isDirectory } else null
