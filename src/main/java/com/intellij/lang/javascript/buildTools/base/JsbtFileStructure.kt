/*
 * Holds one build file and a cached project-relative display path, which updateInBackground fills
 * in under a read action.
 */
package com.intellij.lang.javascript.buildTools.base

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class JsbtFileStructure(val buildfile: VirtualFile) {
  @Volatile
  private var _presentablePath: String? = null
  val presentablePath: String
    get() {
      var presentablePath = _presentablePath
      if (presentablePath == null) {
        // Reading before any update logs an error and falls back to the bare file name.
        LOG.error("Please call updatePresentablePath in advance. Failed getPresentablePathNotNull for $this")
        presentablePath = buildfile.name
      }
      return presentablePath
    }
  abstract fun getTaskNames(): List<String>

  init {
    // The throwable only records the creation stack trace when tracing is enabled.
    if (LOG.isTraceEnabled) {
      LOG.trace(Throwable("Creating $this"))
    }
  }

  fun updateInBackground(project: Project) {
    if (LOG.isTraceEnabled) {
      LOG.trace(Throwable("Updating for $this"))
    }
    _presentablePath = runReadAction {
      // Once the project is disposed, only the file name is stored instead of a relative path.
      if (project.isDisposed) {
        buildfile.name
      }
      else {
        JsbtUtil.getRelativePath(project, buildfile)
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(JsbtFileStructure::class.java)
  }
}
