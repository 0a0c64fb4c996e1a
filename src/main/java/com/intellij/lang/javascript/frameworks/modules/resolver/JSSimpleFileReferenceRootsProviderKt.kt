/*
 * Helpers behind module-root lookup: deciding whether a module name is relative, deriving a
 * dependency's typings package name, and locating dependencies through Yarn Plug'n'Play.
 * getYarnPnpContexts reduces the module name to a dependency name. It then finds the directories
 * holding that package and its typings package through findYarnPnpDependency, which searches
 * package.json declarations upward from the requesting file.
 */
@file:JvmName("JSSimpleFileReferenceRootsProviderKt")

package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpDependency
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.library.typings.getTypingsPackageName
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsResolverImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartList
import com.intellij.util.containers.ContainerUtil

fun getYarnPnpContexts(
  project: Project,
  requestor: VirtualFile?,
  requiredModuleName: String
): Collection<VirtualFile> {
  // With no requesting file, or no PnP files in the project, no roots are returned.
  requestor ?: return emptyList()
  val pnpManager = YarnPnpManager.getInstance(project)
  if (pnpManager.hasPnpFiles()) {
    val dependencyName = NodeModuleSearchUtil.extractDependencyName(requiredModuleName)
    val contextRoot = findYarnPnpDependencyContext(project, requestor, dependencyName, pnpManager)
    val result = SmartList<VirtualFile>()
    val typingDependencyName = getTypingDependencyName(dependencyName)
    val typingContextRoot = findYarnPnpDependencyContext(project, requestor, typingDependencyName, pnpManager)
    // The typings package's @types directory goes in ahead of the package's own context directory.
    if (typingContextRoot != null) {
      ContainerUtil.addIfNotNull(result, typingContextRoot.findChild("@types"))
    }

    ContainerUtil.addIfNotNull(result, contextRoot)
    return result
  }

  return emptyList()
}

fun isExternalModuleNameRelative(moduleName: String): Boolean {
  // Backslashes are normalised first, so "..\lib" counts as relative just like "../lib", while a
  // bare name such as "lodash" does not.
  val path = FileUtil.toSystemIndependentName(moduleName)
  return path == "." || path == ".." ||
         path.startsWith("./") ||
         path.startsWith("../") ||
         FileUtil.isAbsolute(moduleName)
}

fun getTypingDependencyName(dependencyName: String): String {
  // Scoped names pass through convertToTypesDirectory before the typings package name is derived.
  val depNameWithoutTypingScope = if (NodeModuleSearchUtil.isScopedPackageName(dependencyName)) TypeScriptFileImportsResolverImpl.convertToTypesDirectory(dependencyName)
  else dependencyName
  return getTypingsPackageName(depNameWithoutTypingScope)
}

fun findYarnPnpDependency(
  project: Project,
  requestor: VirtualFile,
  dependencyName: String,
  pnpManager: YarnPnpManager,
  directDependenciesOnly: Boolean
): YarnPnpDependency? {
  if (!dependencyName.isBlank()) {
    // Uses the nearest package.json, walking up from the requestor, that declares the dependency
    // in any dependency section.
    val packageJsonWithDependency = PackageJsonUtil.processUpPackageJsonFilesAndFindFirst(project, requestor) {
      if (PackageJsonData.getOrCreate(it).isDependencyOfAnyType(dependencyName)) it else null
    }
    val dependency = packageJsonWithDependency?.let { pnpManager.findDependency(it, dependencyName) }

    // When nothing resolved and transitive lookups are allowed, the name is searched among the
    // child dependencies of the package that owns the requestor.
    if (dependency == null && !directDependenciesOnly) {
      val requestorDependency = pnpManager.findDependencyByFileOrDirectory(requestor)
      return requestorDependency?.findChildDependencyByName(dependencyName)
    }
    return dependency
  }
  return null
}

private fun findYarnPnpDependencyContext(project: Project,
                                         requester: VirtualFile,
                                         dependencyName: String,
                                         pnpManager: YarnPnpManager): VirtualFile? {
  // Transitive lookups are always allowed here. The result is the directory holding the resolved
  // location, or null when nothing resolves.
  val dependency = findYarnPnpDependency(project, requester, dependencyName, pnpManager, false)
  // scoped packages sit one directory deeper, under their scope directory
  return dependency?.resolveLocation()?.run {
    when {
      NodeModuleSearchUtil.isScopedPackageName(dependencyName) -> parent?.parent
      else -> parent
    }
  }
}
