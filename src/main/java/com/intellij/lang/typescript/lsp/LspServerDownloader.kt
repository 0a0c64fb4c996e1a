/*
 * Resolves where a language server executable lives for a package descriptor, and which version it
 * is. The selected package reference decides the path. The literal "Default" reference maps to the
 * path given by getLspServerExecutablePath. Any other reference is treated as a package directory,
 * and the descriptor's relative path is appended to it. Subclasses may override
 * getSelectedPackageRef, which the project-based methods go through. createNodePackageField builds
 * a settings field for choosing the package.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.text.SemVer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class LspServerDownloader(
  val packageDescriptor: LspServerPackageDescriptor,
) {

  open fun getSelectedPackageRef(project: Project): NodePackageRef {
    return createPackageRef("Default", packageDescriptor.serverPackage)
  }

  fun getExecutable(project: Project): String? {
    return getExecutable(getSelectedPackageRef(project))
  }

  fun getExecutable(packageRef: NodePackageRef): String? {
    val selectedPackageRefPath = extractRefText(packageRef)
    return if (selectedPackageRefPath == "Default") {
      getLspServerExecutablePath(packageDescriptor.serverPackage, packageDescriptor.packageRelativePath)
    } else {
      // Converted to system separators first so the endsWith check compares like with like.
      val packageRelativePath = FileUtil.toSystemDependentName(packageDescriptor.packageRelativePath)
      // A ref "/a/pkg" with relative path "/bin/s" gives "/a/pkg/bin/s"; a ref already ending in
      // "/bin/s" is returned as is.
      if (selectedPackageRefPath.endsWith(packageRelativePath)) {
        selectedPackageRefPath
      } else {
        "$selectedPackageRefPath$packageRelativePath"
      }
    }
  }

  /**
   * When no executable is found, this returns null and schedules a download, so callers must try
   * again later.
   */
  fun getExecutableOrRefresh(project: Project): String? {
    return getExecutable(project)
           ?: run {
             scheduleLspServerDownloading(project, packageDescriptor.serverPackage)
             null
           }
  }

  fun calculateVersion(project: Project): SemVer {
    val selectedPackageRefPath = extractRefText(getSelectedPackageRef(project))
    if (selectedPackageRefPath == "Default") {
      return packageDescriptor.defaultSemVer
    } else {
      // Walks up from the executable to the nearest package.json and reads its version; if any
      // step finds nothing, the descriptor's default version is returned.
      val packageJsonVersion =
        getExecutable(project)
          ?.let { LocalFileSystem.getInstance().findFileByPath(it) }
          ?.let { PackageJsonUtil.findUpPackageJson(it) }
          ?.let { PackageJsonData.getOrCreate(it).version }
      if (packageJsonVersion != null) {
        return packageJsonVersion
      }
    }
    return packageDescriptor.defaultSemVer
  }

  fun createNodePackageField(project: Project): NodePackageField {
    val serverDescriptor = JSExternalDefinitionsNodeDescriptor(packageDescriptor.serverPackage)
    return NodePackageField(
      project,
      serverDescriptor,
      { NodeJsInterpreterManager.getInstance(project).interpreter },
      JSExternalDefinitionsPackageResolver(project, serverDescriptor)
    )
  }
}
