/*
 * Exposes the files of a custom TypeScript service directory to the project as one synthetic
 * library and has the platform watch that directory. Both overrides resolve the directory through
 * one helper. The helper reads the watcher's cached custom path and discards it when it is
 * missing, equals the default service path, or does not exist on disk.
 */
package com.intellij.lang.typescript.library

import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.util.Conditions
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class TypeScriptCustomServiceLibrariesRootsProvider : AdditionalLibraryRootsProvider() {

  override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {
    // The directory lookup and the file collection each run inside a read action, and no directory
    // means no extra library.
    val libraryDir = ReadAction.compute<File?, RuntimeException> { getNonDefaultServiceDirectoryFile(project) } ?: return emptyList()

    val files = ReadAction.compute<List<VirtualFile>, RuntimeException> {
      // Conditions.alwaysTrue() keeps every file found in the directory.
      JSCorePredefinedLibrariesProvider.getLibFilesByIO(libraryDir, Conditions.alwaysTrue(), true)
    }
    // A single immutable library holds the files, with no source roots and no excluded files.
    return listOf(SyntheticLibrary.newImmutableLibrary("TypeScriptLibraries", files, emptyList(), emptySet(), null))
  }

  override fun getRootsToWatch(project: Project): Collection<VirtualFile> {
    val directory = getNonDefaultServiceDirectoryFile(project) ?: return emptyList()
    // A directory that the local file system cannot resolve yields nothing to watch.
    val file = LocalFileSystem.getInstance().findFileByIoFile(directory) ?: return emptyList()

    return listOf(file)
  }

  private fun getNonDefaultServiceDirectoryFile(project: Project): File? {
    val watcher = TypeScriptServiceDirectoryWatcher.getService(project)
    val cachedCustomServiceDirectory = watcher.getCachedCustomServiceDirectory() ?: return null
    if (cachedCustomServiceDirectory == watcher.getDefaultServicePath()) {
      return null
    }
    val libraryDir = File(cachedCustomServiceDirectory)
    return if (libraryDir.exists()) libraryDir else null
  }

}
