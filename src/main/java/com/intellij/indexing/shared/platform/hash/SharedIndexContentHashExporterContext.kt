package com.intellij.indexing.shared.platform.hash

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The project and the files of one index export.
 */
interface SharedIndexContentHashExporterContext {
  val project: Project
  val allFiles: Collection<VirtualFile>
}
