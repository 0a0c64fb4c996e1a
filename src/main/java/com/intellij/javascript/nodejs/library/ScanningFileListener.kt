package com.intellij.javascript.nodejs.library

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The project comes with each call, so one listener needs no project of its own.
 */
interface ScanningFileListener {
  /**
   * Invoked for each file found while scanning
   */
  fun fileFound(project: Project, file: VirtualFile)
}
