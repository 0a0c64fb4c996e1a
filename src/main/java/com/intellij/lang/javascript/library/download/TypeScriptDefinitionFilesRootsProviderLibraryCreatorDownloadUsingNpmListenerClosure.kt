/*
 * Responds to the end of an npm package operation by reporting its error or by building a library
 * from the global TypeScript types directory. operationFinished moves all work to the event
 * dispatch thread, stops if the project has been disposed, and then takes one of two paths. An
 * error goes to LibraryCreator.logInstallingError. On success, the types directory is located and
 * passed to collectRelatedPackagesAndCreateLibrary along with the description and the optional
 * onLibraryCreated callback.
 */
package com.intellij.lang.javascript.library.download

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.download.DownloadableFileSetDescription
import com.intellij.webcore.packaging.PackageManagementService
import java.awt.Component
import java.io.File

class TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadUsingNpmListenerClosure(private val project: Project,
                         private val notificationAreaComponent: Component?,
                         private val description: DownloadableFileSetDescription,
                         private val onLibraryCreated: Runnable?) : PackageManagementService.Listener {
  /**
   * Start events are ignored, and only completion triggers any action.
   */
  override fun operationStarted(packageName: String?) {}
  override fun operationFinished(packageName: String?, errorDescription: PackageManagementService.ErrorDescription?) {
    val application = ApplicationManager.getApplication()
    // The project may close before this deferred block runs, hence the disposal check.
    application.invokeLater {
      if (project.isDisposed) {
        return@invokeLater
      }

      if (errorDescription != null) {
        val message = JavaScriptBundle.message("node.js.quickfix.install.node.module.error.prefix.text",
                                               errorDescription.message)
        val dialogTitle = JavaScriptBundle.message("node.js.quickfix.install.node.module.error.no.interpreter.title")
        TypeScriptDefinitionFilesRootsProvider.LibraryCreator.logInstallingError(project, notificationAreaComponent, message, dialogTitle)
        return@invokeLater
      }

      val globalTypesDirectoryPath = TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectoryPath()
      val globalTypesDir = File(globalTypesDirectoryPath)
      // With refresh set to true, the lookup can update the virtual file system, so it runs in a
      // write action.
      val typesDirectory = WriteAction.compute<VirtualFile?, RuntimeException> { VfsUtil.findFileByIoFile(globalTypesDir, true) }
      // A missing global types directory ends the flow silently, without creating a library or
      // calling onLibraryCreated.
      if (typesDirectory == null) return@invokeLater
      TypeScriptDefinitionFilesRootsProvider.LibraryCreator.collectRelatedPackagesAndCreateLibrary(project, description, typesDirectory, onLibraryCreated)
    }
  }
}
