/*
 * Performs all deletions in one write action and looks up each related package name as a direct
 * child of the types directory.
 */
package com.intellij.lang.javascript.library.download

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.vfs.VirtualFile

/**
 * Deletes the valid directories of the related packages and then the target package directory.
 */
internal class TypeScriptDefinitionFilesRootsProviderLibraryCreatorRemoveExistingPackageAndRelatedDirectoriesClosure(private val relatedPackageNames: Collection<String>,
                               private val targetPackageDirectory: VirtualFile,
                               private val typesDirectory: VirtualFile) : () -> Unit {
  override fun invoke() {
    WriteAction.run<RuntimeException> {
      // Names with no child, or whose child is no longer valid, are skipped. For example, names a
      // and b with only a present delete just a.
      val validPackageDirectories = relatedPackageNames.map { typesDirectory.findChild(it) }.filter { it != null && it.isValid }
      validPackageDirectories.forEach { it?.delete(null) }
      // The target directory is deleted last, without a validity check.
      targetPackageDirectory.delete(null)
    }
  }
}
