/*
 * Holds the installed and latest version found per dependency in doAnnotate; apply looks each one
 * up by name and gets null when the dependency was dropped.
 */
package com.intellij.javascript.nodejs.packageJson.codeInsight.updateDependencyToLatestVersion

import com.intellij.util.text.SemVer

class LatestDependenciesVersions(private val dependencyInfos: List<DependencyInfo>) {

  fun findInfo(dependencyName: String): DependencyInfo? =
    dependencyInfos.find { it.dependencyName == dependencyName }

  class DependencyInfo(
    val dependencyName: String,
    val installedVersion: SemVer,
    val latestVersion: SemVer,
  )

}
