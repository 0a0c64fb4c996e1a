/*
 * Chooses the TypeScript library set for a project. A custom service directory from the watcher is
 * used when it exists and contains lib.d.ts, and the caller's defaults are used otherwise. The
 * lookup is guarded against reentry: detected recursion is logged and the defaults are returned.
 * Other exceptions are logged and produce an empty TypeScriptLibraries instead of the defaults.
 */
package com.intellij.lang.typescript.library

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.RecursionManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import java.io.File

fun getLibraryCandidate(project: Project, defaultLibraries: TypeScriptLibraries): TypeScriptLibraries {
  // Default or disposed projects skip the watcher entirely.
  if (project.isDefault || project.isDisposed) return defaultLibraries
  try {
    // doPreventingRecursion returns null when this key is already being computed on the current
    // call stack, and that case is handled below.
    val result = RecursionManager.doPreventingRecursion<TypeScriptLibraries>("ts.loading.libraries", false) {
      val watcher = TypeScriptServiceDirectoryWatcher.getService(project)
      val servicePath = watcher.getCachedCustomServiceDirectory()
      if (servicePath.isNullOrBlank()
          || servicePath == watcher.getDefaultServicePath()) {
        return@doPreventingRecursion defaultLibraries
      }
      var libraryDir: VirtualFile? = null
      // In unit test mode the path is first tried as a URL, so a directory in a test file system
      // can be used and passed as the second constructor argument.
      if (ApplicationManager.getApplication().isUnitTestMode) {
        libraryDir = VirtualFileManager.getInstance().findFileByUrl(servicePath)
        if (libraryDir != null
            && libraryDir.isValid) {
          return@doPreventingRecursion TypeScriptLibraries(null, libraryDir,
                                                           false)
        }
      }
      val libraryDirFile = File(servicePath)
      // On disk the directory must contain lib.d.ts and also resolve in the local file system, or
      // the defaults are kept.
      if (libraryDirFile.exists()
          && File(libraryDirFile, "lib.d.ts").exists()) {
        libraryDir = LocalFileSystem.getInstance().findFileByIoFile(libraryDirFile)
        if (libraryDir != null
            && libraryDir.isValid) {
          return@doPreventingRecursion TypeScriptLibraries(libraryDirFile, null,
                                                           false)
        }
        else {
          return@doPreventingRecursion defaultLibraries
        }
      }
      else {
        return@doPreventingRecursion defaultLibraries
      }
    }
    if (result == null) {
      Logger.getInstance(TypeScriptLibraryProvider::class.java).error("Infinite recursion in typescript #getLibraryCandidate")
      return defaultLibraries
    }
    return result
  }
  catch (e: Exception) {
    // Control-flow exceptions are rethrown because they must propagate rather than be logged as
    // errors.
    if (e is ControlFlowException) throw e
    Logger.getInstance(TypeScriptLibraryProvider::class.java).error("Error while processing typescript external libraries", e)
  }
  // This is reached only after a logged exception, and it returns an empty TypeScriptLibraries,
  // not defaultLibraries.
  return TypeScriptLibraries()
}
