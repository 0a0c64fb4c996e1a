/*
 * Listens to a package-manager install of one typings package and completes the shared future with
 * the install directory or null. A reported error completes it with null at once. On success, a
 * pooled-thread task refreshes the VFS under the install directory and asks the registry to
 * confirm the package. Only then does the task look the directory up. Callers waiting on the
 * future get null both for a failed install and for an install the registry cannot confirm.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webcore.packaging.PackageManagementService
import java.io.File
import java.util.concurrent.CompletableFuture

class TypeScriptExternalDefinitionsRegistryInstallPackageInstallRunnableListenerClosure1x1(
  private val typingsPackage: TypeScriptPackageName,
  private val future: CompletableFuture<VirtualFile?>,
  private val indicator: ProgressIndicator?,
  private val installationDir: File,
  private val registry: TypeScriptExternalDefinitionsRegistry
) : PackageManagementService.Listener {
  override fun operationStarted(packageName: String?) {
    TypeScriptExternalDefinitionsRegistry.LOG.debug { "Install operation started: $packageName" }
  }

  override fun operationFinished(packageName: String?, typescriptTypingsInstallError: PackageManagementService.ErrorDescription?) {
    if (typescriptTypingsInstallError != null) {
      TypeScriptExternalDefinitionsRegistry.LOG.warn("Install operation failed $typingsPackage: ${typescriptTypingsInstallError.message}")
      future.complete(null)
    }
    else {
      TypeScriptExternalDefinitionsRegistry.LOG.debug { "Install operation finished: $typingsPackage" }
      // The refresh and the registry check run on a pooled thread, so this callback returns at
      // once.
      ApplicationManager.getApplication().executeOnPooledThread {
        // The refresh uses the indicator's modality when there is one, and the default modality
        // otherwise.
        val modalityState = indicator?.modalityState ?: ModalityState.defaultModalityState()
        // The refresh has to come before the registry check. Otherwise files just written to disk
        // may not yet be visible in the VFS, and the check would fail.
        JSLibraryUtil.markDirtyAndRefresh(false, true, true, modalityState, null, installationDir)
        TypeScriptExternalDefinitionsRegistry.LOG.debug { "VFS update successful: $typingsPackage" }
        if (registry.ensureExternalDefinitionsInstalled(typingsPackage)) {
          TypeScriptExternalDefinitionsRegistry.LOG.info("Package was installed successfully: $typingsPackage")
          // The VFS lookup runs inside a read action, and it can itself return null. So a
          // confirmed install can still complete the future with null.
          future.complete(runReadAction { LocalFileSystem.getInstance().findFileByIoFile(installationDir) })
        }
        else {
          TypeScriptExternalDefinitionsRegistry.LOG.warn("Package was installed but not found in FS: $typingsPackage")
          future.complete(null)
        }
      }
    }
  }
}
