// Stand-in for the Python plug-in's PythonPackageManager: the packages installed in an interpreter; none are read here, there is no interpreter.
package com.jetbrains.python.packaging.management

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.common.PythonPackage

abstract class PythonPackageManager(val project: Project, val sdk: Sdk) {
  open val installedPackages: List<PythonPackage> = emptyList()

  open suspend fun reloadPackages(): Result<List<PythonPackage>> = Result.success(installedPackages)

  companion object {
    fun forSdk(project: Project, sdk: Sdk): PythonPackageManager = object : PythonPackageManager(project, sdk) {}
  }
}
