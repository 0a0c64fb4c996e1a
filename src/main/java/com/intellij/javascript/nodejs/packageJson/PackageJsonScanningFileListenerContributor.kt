/*
 * Hooks into file scanning so that each file named package.json that is found gets passed to the
 * project's PackageJsonFileManager through onPackageJsonAdded.
 */
package com.intellij.javascript.nodejs.packageJson

import com.intellij.javascript.nodejs.library.ScanningFileListener
import com.intellij.javascript.nodejs.library.ScanningFileListenerContributor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class PackageJsonScanningFileListenerContributor : ScanningFileListenerContributor {
  override fun register(registrar: ScanningFileListenerContributor.Registrar) {
    registrar.registerFileListener("package.json", false, object : ScanningFileListener {
      override fun fileFound(project: Project, file: VirtualFile) {
        // Skips projects that are already disposed, so their manager service is not requested.
        if (!project.isDisposed) {
          val manager = PackageJsonFileManager.getInstance(project)
          manager.onPackageJsonAdded(file)
        }
      }
    })
  }
}
