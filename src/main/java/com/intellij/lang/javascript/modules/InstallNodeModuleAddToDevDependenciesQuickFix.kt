package com.intellij.lang.javascript.modules

import com.intellij.openapi.vfs.VirtualFile

/** Installs the module and adds it to the devDependencies of the given package.json files. */
class InstallNodeModuleAddToDevDependenciesQuickFix(moduleElement: ModuleElement, packageJsonFiles: List<VirtualFile>)
  : InstallNodeModuleQuickFix(moduleElement, false, true, packageJsonFiles) {
  override fun getFamilyName(): String = "Install module as a dev dependency"
}
