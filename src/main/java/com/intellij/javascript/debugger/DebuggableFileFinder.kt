package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.jetbrains.javascript.debugger.JavaScriptDebugAware

interface DebuggableFileFinder {
  /**
   * always by remote url
   */
  fun findFile(url: Url, project: Project): VirtualFile? = null

  open fun guessFile(url: Url, project: Project): VirtualFile? = null

  /**
   * In this case searchByName and searchByPath are not used and File found only by findFile and sources will be resolved by debugger by url
   */
  open fun searchesByName() = false

  /**
   * If searchesByName = false, then all navigation to script will be explicitly done by caller using this method
   */
  fun findNavigatable(url: Url, project: Project): Navigatable? = null

  fun canSetRemoteUrl(file: VirtualFile, project: Project): Boolean {
    return false
  }

  fun getRemoteUrls(file: VirtualFile): List<Url>

  /**
   * False when the file type has no breakpoint-aware handler.
   */
  fun isOnlySourceMappedBreakpoints(file: VirtualFile): Boolean {
    val debugAware = JavaScriptDebugAware.getBreakpointAware(file.fileType)
    return debugAware != null && debugAware.isOnlySourceMappedBreakpoints
  }
}
