/*
 * Hooks project scanning up to exclusion: a subclass supplies only the name to look for, register
 * adds a listener for that name, and the listener hands each file found to the JsExcludeManager of
 * that file's project.
 */
package com.intellij.javascript.library.exclude

import com.intellij.javascript.nodejs.library.ScanningFileListener
import com.intellij.javascript.nodejs.library.ScanningFileListenerContributor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Excludes from the project each file or directory named [excludeFileOrDirName] that project scanning finds.
 */
abstract class JsExcludeContributor(val excludeFileOrDirName: String) : ScanningFileListenerContributor {
  override fun register(registrar: ScanningFileListenerContributor.Registrar) {
    registrar.registerFileListener(excludeFileOrDirName, true, object : ScanningFileListener {
      override fun fileFound(project: Project, file: VirtualFile) {
        // The manager is looked up per call, from the project the scan reports.
        JsExcludeManager.getInstance(project).exclude(file)
      }
    })
  }
}
