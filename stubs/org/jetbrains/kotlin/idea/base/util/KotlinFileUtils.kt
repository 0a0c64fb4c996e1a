// Stand-in for the Kotlin plug-in's containsKotlinFile: whether a .kt or .kts file lies under the project's content roots.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile

fun containsKotlinFile(project: Project): Boolean =
  ProjectRootManager.getInstance(project).contentRoots.any { containsKotlinFile(it) }

private fun containsKotlinFile(file: VirtualFile): Boolean =
  if (file.isDirectory) file.children.any { containsKotlinFile(it) } else file.extension == "kt" || file.extension == "kts"
