/*
 * Names a virtual file for display, relative to the project base directory when possible.
 */
package com.intellij.ml.llm.evaluation

import com.intellij.ide.scratch.ScratchUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

import java.nio.file.Path

import kotlin.io.path.relativeToOrNull

fun VirtualFile.relativeName(project: Project): String {
  // Scratch and light files skip the path lookup and use their presentable name.
  return if (!ScratchUtil.isScratch(this) && this !is LightVirtualFile) {
    // When no relative path exists, as across different roots, the presentable name is used.
    this.toNioPath().relativeToOrNull(Path.of(project.basePath!!))?.toString() ?: this.presentableName
  } else this.presentableName
}
