package com.intellij.lang.javascript.modules

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.vfs.VirtualFile

/**
 * The npm module checks that the import inspections share: reporting a module that package.json lacks or node_modules
 * does not hold, and whether an installed module brings its own typings.
 */
class NpmUsedModulesInstalledInspection {
  enum class ModuleTypingsState { HAS_TYPINGS, NO_TYPINGS, MODULE_DIRECTORY_NOT_EXIST }

  /** Receives a problem's text and its fixes. */
  fun interface Reporter {
    fun report(text: String, fixes: List<LocalQuickFix>)
  }

  companion object {
    /**
     * Reports [moduleElement]'s module: a module package.json declares ([declared]) as not installed, with a fix running
     * npm install; an undeclared one as missing from package.json, with fixes installing it as a dependency or a dev dependency.
     */
    @JvmStatic
    fun reportModulesIsNotInstalledErrorWithFixes(moduleElement: InstallNodeModuleQuickFix.ModuleElement,
                                                  packageJsonFiles: List<VirtualFile>,
                                                  declared: Boolean,
                                                  nodeModulesResolveRoot: VirtualFile?,
                                                  reporter: Reporter) {
      val moduleName = moduleElement.moduleName ?: return
      if (declared) {
        reporter.report(JavaScriptBundle.message("npm.dependency.not.installed.warning", moduleName),
                        listOf(InstallNodeModuleQuickFix(moduleElement, packageJsonFiles)))
      }
      else {
        reporter.report(JavaScriptBundle.message("npm.dependency.not.listed.warning", moduleName),
                        listOf(InstallNodeModuleQuickFix(moduleElement, false, false, packageJsonFiles),
                               InstallNodeModuleAddToDevDependenciesQuickFix(moduleElement, packageJsonFiles)))
      }
    }

    /**
     * Whether the module's folder under [nodeModulesResolveRoot] (a node_modules folder) exists and declares typings: a "types"
     * or "typings" field in its package.json, or an index.d.ts.
     */
    @JvmStatic
    fun modulePackageJsonHasTypings(moduleName: String, nodeModulesResolveRoot: VirtualFile?): ModuleTypingsState {
      val moduleDir = nodeModulesResolveRoot?.findFileByRelativePath(moduleName)
      if (moduleDir == null || !moduleDir.isDirectory) return ModuleTypingsState.MODULE_DIRECTORY_NOT_EXIST
      val packageJson = moduleDir.findChild("package.json")
      if (packageJson != null) {
        val data = com.intellij.javascript.nodejs.PackageJsonData.getOrCreate(packageJson)
        if (data.hasTypings()) return ModuleTypingsState.HAS_TYPINGS
      }
      return if (moduleDir.findChild("index.d.ts") != null) ModuleTypingsState.HAS_TYPINGS else ModuleTypingsState.NO_TYPINGS
    }
  }
}
