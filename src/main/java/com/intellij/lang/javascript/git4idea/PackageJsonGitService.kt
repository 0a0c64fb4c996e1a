/*
 * Declares a lookup that returns a URL string for a directory in a project, or null.
 */
package com.intellij.lang.javascript.git4idea

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface PackageJsonGitService {
  fun getDirOriginUrl(project: Project, dir: VirtualFile): String?
}
