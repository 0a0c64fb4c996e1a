/*
 * Adds the project's global TypeScript definition packages to indexing as one synthetic library,
 * and downloads new ones. The provider takes each global library named "@types/<name>" that the
 * project's mappings associate with it. It adds the related package names kept in
 * TypeScriptRelatedPackagesStorage and builds the library from the matching child directories of
 * the global types directory. The companion first deletes an existing copy and its related
 * directories on a pooled thread. It then installs the package with npm when a valid local Node.js
 * interpreter exists, and otherwise downloads it by URL. Both paths end in a callback, run on the
 * EDT, that registers a global "@types/<name>" library, so the provider picks the package up on
 * the next roots scan.
 */
package com.intellij.lang.javascript.library.download

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.javascript.nodejs.library.FileIndexExtensionRecursionGuard
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.lang.javascript.library.JSLibraryMappings
import com.intellij.lang.javascript.library.typings.TypeScriptDefinitionsSyntheticLibrary
import com.intellij.lang.javascript.library.ui.JSScriptingContextProvider
import com.intellij.lang.javascript.modules.PackageInstaller
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.RootsChangeRescanningInfo
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.roots.ex.ProjectRootManagerEx
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.EmptyRunnable
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.NavigatableWithText
import com.intellij.util.ArrayUtil
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.download.DownloadableFileSetDescription
import com.intellij.webcore.libraries.ScriptingLibraryModel
import com.intellij.webcore.packaging.PackageManagementService

import java.awt.Component
import java.io.File
import java.io.IOException

import javax.swing.Icon

class TypeScriptDefinitionFilesRootsProvider : AdditionalLibraryRootsProvider() {
  /**
   * Records that a VFS refresh of the global types directory has been started, so later scans
   * while the directory is still invalid do not start another; volatile makes the write visible to
   * other threads.
   */
  @Volatile
  private var refreshed = false

  override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {
    // The recursion guard returns null when this computation is re-entered, and that case yields
    // no libraries.
    return FileIndexExtensionRecursionGuard.getInstance(project)
             .computeFileIndexExtensionPreventingRecursion(this::class.java) { buildLibraries(project) }
           ?: emptyList()
  }

  private fun buildLibraries(project: Project): Collection<SyntheticLibrary> {
    val libTable = LibraryTablesRegistrar.getInstance().libraryTable
    val mappings = JSLibraryMappings.getInstance(project)
    // For example, an associated library "@types/node" gives "node", while "jquery" or an
    // "@types/..." library not associated with the project gives nothing.
    val fileNames = libTable.libraries.mapNotNull { library ->
      library.name?.let {
        if (it.startsWith("@types/") && mappings.isAssociatedWithProject(it)) {
          it.substring("@types/".length)
        }
        else null
      }
    }
    if (fileNames.isEmpty()) return emptyList()
    val dir = TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory() ?: return emptyList()
    // An invalid directory yields no libraries for now; the refresh below ends in a roots change,
    // which makes the platform call this provider again.
    if (!dir.isValid) {
      // libs should be downloaded to that directory
      if (!refreshed) {
        startRefresh(dir, project)
      }
      return emptyList()
    }
    // A set, so a package that is related to several requested names is listed once.
    val result = hashSetOf<String>()
    result.addAll(fileNames)
    val storage = TypeScriptRelatedPackagesStorage.getStorage(project)
    if (storage != null) {
      for (name in fileNames) {
        result.addAll(storage.getRelatedPackageNames(dir, name))
      }
    }
    // Names with no child directory under the types directory are dropped, so a missing download
    // just shrinks the library.
    val files = result.mapNotNull { dir.findChild(it) }
    if (files.isEmpty()) return emptyList()
    val library = SyntheticLibrary.newImmutableLibrary(files)
    return listOf(TypesSyntheticLibrary(library))
  }

  private fun startRefresh(dir: VirtualFile, project: Project) {
    // Set before the asynchronous refresh starts, so scans that run before it finishes skip this
    // call.
    refreshed = true
    // Marking the directory dirty recursively makes the refresh reread its current contents rather
    // than trust cached VFS state.
    VfsUtil.markDirty(true, true, dir)
    LocalFileSystem.getInstance().refreshFiles(listOf(dir), true, true) {
      if (project.isDisposed) return@refreshFiles
      WriteAction.run<RuntimeException> {
        // An empty roots change, made under a write action as the platform requires, triggers a
        // rescan that calls buildLibraries again against the refreshed directory.
        ProjectRootManagerEx.getInstanceEx(project).makeRootsChange(EmptyRunnable.getInstance(), RootsChangeRescanningInfo.RESCAN_DEPENDENCIES_IF_NEEDED)
      }
    }
  }

  class TypesSyntheticLibrary(delegateLibrary: SyntheticLibrary)
    : TypeScriptDefinitionsSyntheticLibrary("TypesSyntheticLibrary", delegateLibrary), ItemPresentation, NavigatableWithText {
    override fun getNavigateActionText(focusEditor: Boolean): String? = null
    override fun getPresentableText() = "Global @types/*"
    override fun getLocationString() = ""
    override fun getIcon(unused: Boolean): Icon? = null
  }

  companion object LibraryCreator {
    /**
     * Must be called on the EDT, because the modality state and the interpreter are captured
     * there; deletion and the download choice then run on a pooled thread.
     */
    fun downloadTypesLibrary(
      project: Project,
      description: DownloadableFileSetDescription,
      notificationAreaComponent: Component?,
      onLibraryCreated: Runnable?,
    ) {
      ThreadingAssertions.assertEventDispatchThread()
      val modalityState = ModalityState.current()
      // The project interpreter is used only if it is a local one; otherwise the most relevant
      // detected local interpreter is tried, and it may be null.
      val projectInterpreter =
        NodeJsInterpreterManager.getInstance(project).interpreter as? NodeJsLocalInterpreter
        ?: NodeJsLocalInterpreterManager.getInstance().detectMostRelevant()
      ApplicationManager.getApplication().executeOnPooledThread(Runnable {
        // The old package and its related directories are removed before either install path
        // writes new files.
        removeExistingPackageAndRelatedDirectories(project, description)
        // Without a usable local interpreter, the files listed in the description are downloaded
        // directly instead of through npm.
        if (projectInterpreter == null || !projectInterpreter.isValid) {
          downloadByUrl(description, project, onLibraryCreated, notificationAreaComponent, modalityState)
        }
        else {
          downloadUsingNpm(description, project, projectInterpreter, onLibraryCreated, notificationAreaComponent, modalityState)
        }
      })
    }

    private fun downloadUsingNpm(
      description: DownloadableFileSetDescription,
      project: Project,
      interpreter: NodeJsLocalInterpreter,
      onLibraryCreated: Runnable?,
      notificationAreaComponent: Component?,
      modalityState: ModalityState,
    ) {
      // npm installs into the top-level global types directory, which needs a node_modules
      // subdirectory; if either cannot be created, an error is shown and nothing is installed.
      val typesTarget = File(TypeScriptDefinitionFilesDirectory.getGlobalTypesTopDirectory())
      if (!createRequiredDirectories(typesTarget)) {
        logInstallingError(
          project, notificationAreaComponent,
          JavaScriptBundle.message("npm.modules.install.global.types.directory.error"),
          JavaScriptBundle.message("npm.modules.install.global.types.dialog.title"),
        )
        return
      }
      val listener: PackageManagementService.Listener = object : PackageManagementService.Listener {
        override fun operationStarted(packageName: String?) {
        }

        // The listener may be called off the EDT, so handling moves to the EDT; an error is shown
        // as a dialog, and on success the library is created from the installed package.
        override fun operationFinished(packageName: String?, errorDescription: PackageManagementService.ErrorDescription?) {
          ApplicationManager.getApplication().invokeLater {
            if (project.isDisposed) return@invokeLater
            if (errorDescription != null) {
              logInstallingError(
                project, notificationAreaComponent,
                errorDescription.message,
                JavaScriptBundle.message("npm.modules.install.global.types.dialog.title"),
              )
              return@invokeLater
            }
            val globalTypesDirectory = TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory() ?: return@invokeLater
            collectRelatedPackagesAndCreateLibrary(project, description, globalTypesDirectory, onLibraryCreated)
          }
        }
      }
      // Installs "@types/<name>" at the latest version into typesTarget, with npm lifecycle
      // scripts disabled by --ignore-scripts.
      val packageInstaller = PackageInstaller(
        /*project = */project,
        /*interpreter = */interpreter,
        /*packageName = */"@types/${description.name}",
        /*version = */null,
        /*installDir = */typesTarget,
        /*listener = */listener,
        /*npmExtraOptions = */"--ignore-scripts"
      )
      // The background process is started on the EDT with the modality captured by the caller, and
      // is skipped if the project closed in the meantime.
      ApplicationManager.getApplication().invokeLater(Runnable {
        if (project.isDisposed) return@Runnable
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(
          packageInstaller, BackgroundableProcessIndicator(packageInstaller)
        )
      }, modalityState)
    }

    /**
     * Deletes nothing unless the global types directory, the package's own directory and the
     * project storage all exist; related names are read on the calling thread, while deletion runs
     * later on the EDT under a write action.
     */
    private fun removeExistingPackageAndRelatedDirectories(project: Project, description: DownloadableFileSetDescription) {
      val rootDir =
        TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory()?.takeIf { it.isValid } ?: return
      val typesDir = rootDir.findChild(description.name)?.takeIf { it.isValid } ?: return
      val storage = TypeScriptRelatedPackagesStorage.getStorage(project) ?: return
      val relatedPackageNames: Collection<String> = storage.getRelatedPackageNames(rootDir, description.name)
      runInEdt {
        WriteAction.run<IOException> {
          for (name in relatedPackageNames) {
            val relatedDir = rootDir.findChild(name)
            if (relatedDir != null && relatedDir.isValid) {
              relatedDir.delete(this)
            }
          }
          // Checked again because the directory may have become invalid between the lookup and
          // this delayed write action, for example when a related name matched it.
          if (typesDir.isValid) {
            typesDir.delete(this)
          }
        }
      }
    }

    /**
     * Resolves the installed package directory with a VFS refresh, collects related package names
     * on a pooled thread, then on the EDT stores non-empty results and runs the library callback
     * with the single package path; onModelComputed receives the created model or null.
     */
    fun collectRelatedPackagesAndCreateLibrary(
      project: Project,
      description: DownloadableFileSetDescription,
      globalTypesDirectory: VirtualFile,
      onLibraryCreated: Runnable?,
      onModelComputed: (ScriptingLibraryModel?) -> Unit = {},
    ) {
      val callback = getCreateLibraryCallback(project, description, onLibraryCreated)
      val typesPath: String = TypeScriptDefinitionFilesDirectory.getGlobalTypesTargetPath(description.name)
      val packageDir = WriteAction.compute<VirtualFile?, RuntimeException> {
        VfsUtil.findFileByIoFile(File(typesPath), true)
      }
      ApplicationManager.getApplication().executeOnPooledThread(Runnable {
        val relatedPackages: Set<String>? =
          packageDir?.let { TypeScriptRelatedPackagesCollector(it, globalTypesDirectory).collectShortPackageNames() }
        ApplicationManager.getApplication().invokeLater(Runnable {
          // An empty or null result writes nothing, so earlier stored data for this name stays as
          // it was.
          if (!relatedPackages.isNullOrEmpty()) {
            TypeScriptRelatedPackagesStorage.getStorage(project)?.writeData(globalTypesDirectory, description.name, relatedPackages)
          }
          onModelComputed(callback.`fun`(listOf(File(typesPath))))
        })
      })
    }

    internal fun logInstallingError(project: Project, notificationAreaComponent: Component?, message: @NlsContexts.DialogMessage String,
                                   dialogTitle: @NlsContexts.DialogTitle String) {
      // The dialog is parented to the given component when there is one, and otherwise to the
      // project.
      if (notificationAreaComponent == null) Messages.showErrorDialog(project, message, dialogTitle)
      else Messages.showErrorDialog(notificationAreaComponent, message, dialogTitle)
    }

    /**
     * Returns true only when both typesTarget and its node_modules subdirectory exist afterwards;
     * directories that already exist are left as they are.
     */
    private fun createRequiredDirectories(typesTarget: File): Boolean {
      if (!typesTarget.exists() && !FileUtil.createDirectory(typesTarget)) {
        return false
      }
      val nodeModules = File(typesTarget, "node_modules")
      return nodeModules.exists() || FileUtil.createDirectory(nodeModules)
    }

    private fun downloadByUrl(
      description: DownloadableFileSetDescription,
      project: Project,
      onLibraryCreated: Runnable?,
      notificationAreaComponent: Component?,
      modalityState: ModalityState,
    ) {
      try {
        // Files without a download URL are skipped, and the LinkedHashSet below drops duplicate
        // URLs while keeping their first order.
        val urls = description.files.mapNotNull { it.downloadUrl }
        val callback = getCreateLibraryCallback(project, description, onLibraryCreated)
        ApplicationManager.getApplication().invokeLater(Runnable {
          val typesPath = TypeScriptDefinitionFilesDirectory.getGlobalTypesTargetPath(description.name)
          // Starts the download from the EDT; when it completes, the downloaded files are handed
          // to the same library-creating callback that the npm path uses.
          JSScriptingContextProvider.doDownload(
            project, LinkedHashSet<String?>(urls).toMutableList(),
            JavaScriptBundle.message("progress.title.downloading.typings"),
            notificationAreaComponent, Consumer(callback::`fun`), TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadByUrlClosure1x2(typesPath)
          )
        }, modalityState)
      }
      catch (_: Exception) {
      }
    }

    private fun getCreateLibraryCallback(
      project: Project,
      description: DownloadableFileSetDescription,
      onLibraryCreated: Runnable?,
    ): Function<List<File?>, ScriptingLibraryModel?> {
      // An empty download creates nothing and yields null.
      return Function { downloadedFiles ->
        if (downloadedFiles.isEmpty()) return@Function null
        WriteAction.compute<ScriptingLibraryModel?, RuntimeException?>(ThrowableComputable {
          ThreadingAssertions.assertEventDispatchThread()
          val libName = getNameForLibrary(description)
          val libraryManager = JSLibraryManager.getInstance(project)
          val libTable = libraryManager.getLibraryTable(ScriptingLibraryModel.LibraryLevel.GLOBAL)
          // A global library with this name already exists, so no second one is created and null
          // is returned; a reinstall therefore keeps the existing entry.
          if (libTable.getLibraryByName(libName) != null) return@ThrowableComputable null

          // The library is created with no roots; its files reach indexing only through this
          // provider's synthetic library, which finds them by the name after "@types/".
          val libModel: ScriptingLibraryModel = libraryManager.createLibrary(libName,
            VirtualFile.EMPTY_ARRAY,
            VirtualFile.EMPTY_ARRAY,
            ArrayUtil.EMPTY_STRING_ARRAY,
            ScriptingLibraryModel.LibraryLevel.GLOBAL,
            false)
          val projectMappings = JSLibraryMappings.getInstance(project)
          projectMappings.associate(null, libName, false)


          // Committing triggers a rescan, so buildLibraries sees the new associated
          // "@types/<name>" library; onLibraryCreated then runs inside the same write action.
          libraryManager.commitChanges(RootsChangeRescanningInfo.RESCAN_DEPENDENCIES_IF_NEEDED)
          onLibraryCreated?.run()
          libModel
        })
      }
    }

    /**
     * For example, name "node" gives "@types/node".
     */
    private fun getNameForLibrary(description: DownloadableFileSetDescription): String = "@types/" + description.name // TODO: check for restricted symbols
  }
}
