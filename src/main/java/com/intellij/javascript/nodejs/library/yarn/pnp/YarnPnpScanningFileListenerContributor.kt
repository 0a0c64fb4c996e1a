/*
 * Connects Yarn PnP loader files to the Node.js file scanning, handing each file found to the
 * project's YarnPnpManager.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.javascript.nodejs.library.ScanningFileListener
import com.intellij.javascript.nodejs.library.ScanningFileListenerContributor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class YarnPnpScanningFileListenerContributor : ScanningFileListenerContributor {

  override fun register(registrar: ScanningFileListenerContributor.Registrar) {
    // Both loader file names route to the same listener object.
    registrar.registerFileListener(".pnp.js", false, YarnPnpScanningFileListener)
    registrar.registerFileListener(".pnp.cjs", false, YarnPnpScanningFileListener)
  }

  /**
   * Stateless singleton shared by both registrations; each call looks up the manager for the given
   * project.
   */
  private object YarnPnpScanningFileListener : ScanningFileListener {
    override fun fileFound(project: Project, file: VirtualFile) {
      YarnPnpManager.getInstance(project).addPnpJsFile(file)
    }
  }
}
