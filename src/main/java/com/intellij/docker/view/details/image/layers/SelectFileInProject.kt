/*
 * Reveals the given file in the project view, passing true to the helper.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.utils.selectInProjectView
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

internal fun selectFileInProject(file: VirtualFile, project: Project) {
  file.selectInProjectView(project, true)
}
