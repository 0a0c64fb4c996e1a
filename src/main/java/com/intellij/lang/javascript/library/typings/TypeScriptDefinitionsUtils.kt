/*
 * Helpers for deciding whether `@types/` definitions can be offered for an npm package and for
 * choosing a matching definitions version. Package names convert between the `pkg` and
 * `@types/pkg` forms. Version matching prefers an entry with the same major and minor, then the
 * first with the same major, and otherwise the first available version when there is nothing to
 * match.
 */
@file:JvmName("TypeScriptDefinitionsUtils")

package com.intellij.lang.javascript.library.typings

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.packageJson.NodeInstalledPackageFinder
import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer
import com.intellij.webcore.libraries.ScriptingLibraryModel

fun isTypeDefinitionsInstallAvailable(packageName: String,
                                      packageJson: VirtualFile,
                                      project: Project): Boolean {
  if (isTypingsPackage(packageName) || hasTypingsSpecified(packageName, packageJson)) {
    return false
  }

  if (NodeModuleUtil.findNodeModulesByPackageJson(packageJson) == null) {
    return false
  }

  val finder = NodeInstalledPackageFinder(project, packageJson)
  val version = finder.findInstalledPackage(packageName) ?: return false

  val modulePackageJson = version.packageJson ?: return false
  val moduleData = PackageJsonData.getOrCreate(modulePackageJson)
  return !moduleData.hasTypings()
}

private fun hasTypingsSpecified(packageName: String, packageJson: VirtualFile): Boolean {
  return PackageJsonData.getOrCreate(packageJson).isDependencyOfAnyType(getTypingsPackageName(packageName))
}

fun parseVersionFromPackageJson(version: String?): SemVer? {
  if (version.isNullOrEmpty()) {
    return null
  }
  // Strips only one leading non-digit, so "^1.2.3" and "~1.2.3" both parse as 1.2.3; the
  // isNullOrEmpty check makes version non-null here.
  val versionStr = if (!StringUtil.isDecimalDigit(version[0])) version.substring(1) else version
  return SemVer.parseFromText(versionStr)
}

fun getMatchedVersion(version: String, availableVersions: Collection<SemVer>): SemVer? {
  val semVer = parseVersionFromPackageJson(version)
  if (semVer != null) {
    return getMatchedVersion(semVer, availableVersions)
  }
  return availableVersions.firstOrNull()
}

/**
 * Scans in the collection's order, and a full major.minor match returns at once. For 2.3.0 against
 * [1.0.0, 2.1.0, 2.3.5] the result is 2.3.5; against [2.1.0, 3.0.0] it is 2.1.0; with no major
 * match it is null.
 */
fun getMatchedVersion(toMatch: SemVer?, availableVersions: Collection<SemVer>): SemVer? {
  if (toMatch == null) {
    return availableVersions.firstOrNull()
  }
  var majorMatch: SemVer? = null
  val toMatchMinor = toMatch.minor
  val toMatchMajor = toMatch.major
  for (version in availableVersions) {
    if (toMatchMajor == version.major) {
      if (majorMatch == null) majorMatch = version
      if (toMatchMinor == version.minor) {
        return version
      }
    }
  }
  return majorMatch
}

fun isAnyGlobalLibAssociatedWithProject(project: Project,
                                        packageName: String): Boolean {
  val libraryManager = JSLibraryManager.getInstance(project)
  val table = libraryManager.getLibraryTable(ScriptingLibraryModel.LibraryLevel.GLOBAL)
  val mappings = libraryManager.libraryMappings
  val library = table.getLibraryByName(packageName)

  // Requires both a global library with this name and a project association under the same name.
  return library != null && mappings.isAssociatedWithProject(packageName)
}

fun isTypingsPackage(name: String): Boolean {
  return name.startsWith("@types/")
}

fun getTypingsPackageName(name: String): String {
  return if (isTypingsPackage(name)) name else "@types/$name"
}

fun getSourcePackageName(typingsName: String): String {
  return typingsName.removePrefix("@types/")
}
