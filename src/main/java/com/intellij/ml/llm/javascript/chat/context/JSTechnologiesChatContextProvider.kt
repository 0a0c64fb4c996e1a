/*
 * Builds short English sentences that describe a project's JavaScript stack for use as chat
 * context. collectParts first checks, under a read action, whether the chat context qualifies. If
 * it does, it gathers package.json files and tsconfig files into one DependenciesSnapshot inside a
 * single read action. TypeScript, framework and package-list sentences are then derived from that
 * snapshot, and a package-manager sentence is appended at the end.
 */
package com.intellij.ml.llm.javascript.chat.context

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile

/**
 * Focused on JS Web development.
 */
class JSTechnologiesChatContextProvider : ProjectTechnologiesChatContextProvider {
  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String> {
    // The eligibility check needs read access. When it fails, the result is empty, so even the
    // package-manager sentence is omitted.
    val applicable = readAction { creationContext.isWebChatCreationContextSupported() }
    if (!applicable) {
      return listOf()
    }

    val dependenciesSnapshot = getDependenciesContexts(project, creationContext)
    val packageManager = getPackageManagerContext(project)
    // The order is fixed: TypeScript, then frameworks, then packages, each skipped when null, and
    // the package-manager sentence always comes last.
    return dependenciesSnapshot + packageManager
  }

  private suspend fun getDependenciesContexts(project: Project, creationContext: ChatCreationContext): List<String> {
    // Building the whole snapshot inside one read action means every file lookup sees the same
    // project state.
    val dependenciesSnapshot = readAction { createDependenciesSnapshot(project, creationContext) }
    return listOfNotNull(
      getTypeScriptLanguageContext(dependenciesSnapshot),
      getWebFrameworksContext(dependenciesSnapshot),
      getUsedPackagesContext(dependenciesSnapshot)
    )
  }

  private fun getTypeScriptLanguageContext(dependenciesSnapshot: DependenciesSnapshot): String? =
    if (dependenciesSnapshot.packages.containsKey("typescript") || dependenciesSnapshot.tsConfigs.isNotEmpty()) {
      buildString {
        val tsVersion = dependenciesSnapshot.packages["typescript"]?.parseVersion()
        append("TypeScript language")
        if (tsVersion != null) {
          append(", version: $tsVersion")
        }
      }
    }
    else {
      null
    }

  private fun getWebFrameworksContext(dependenciesSnapshot: DependenciesSnapshot): String? {
    // Results follow the declaration order of WebFramework.entries. The version suffix is added
    // only when parseVersion returns non-null.
    val presentationWithVersions = WebFramework.entries.mapNotNull { framework ->
      val entry = dependenciesSnapshot.packages[framework.packageName] ?: return@mapNotNull null
      val version = entry.parseVersion()
      if (version == null) {
        framework.presentation
      }
      else {
        "${framework.presentation}: $version"
      }
    }
    if (presentationWithVersions.isNotEmpty()) {
      return "the following JavaScript component frameworks: ${presentationWithVersions.joinToString()}"
    }
    return null
  }

  private fun getUsedPackagesContext(dependenciesSnapshot: DependenciesSnapshot): String? {
    // Popular means an exact key match against webMostPopularNpmPackages, and the packages keep
    // the map's iteration order.
    val popularPackages = dependenciesSnapshot.packages.filter { popular -> webMostPopularNpmPackages.any { popular.key == it } }
    // With 12 popular packages, at most 38 others are taken. coerceAtLeast keeps the count at zero
    // rather than negative when more than 50 are popular.
    val otherPackages = dependenciesSnapshot.packages.asSequence().filter(JSTechnologiesChatContextProviderGetUsedPackagesContextRestPackagesClosure(popularPackages)).take((50 - popularPackages.size).coerceAtLeast(0))
    // Popular packages come first, and the combined list is capped at 50, so surplus popular
    // entries are cut as well.
    val packagesPresentation = (popularPackages.asSequence() + otherPackages).take(50).map(JSTechnologiesChatContextProviderGetUsedPackagesContextDependenciesClosure).toList()
    if (packagesPresentation.isNotEmpty()) {
      return "the following JavaScript packages: ${packagesPresentation.joinToString()}"
    }
    return null
  }

  private suspend fun getPackageManagerContext(project: Project): String {
    val packageManager = readAction(JSTechnologiesChatContextProviderGetPackageManagerContextPackageManagerClosure(project))
    return "$packageManager package manager is used for Node.js, and it should be used to manage packages"
  }

  private fun createDependenciesSnapshot(project: Project, creationContext: ChatCreationContext): DependenciesSnapshot {
    // The linked set keeps discovery order and drops files found twice.
    val packageJsonFiles = linkedSetOf<VirtualFile>()
    var resolvedPackageJson = false
    // Files tied to the chat's source file take priority over the project-wide list.
    val virtualFile = creationContext.sourceFile?.virtualFile
    if (virtualFile != null) {
      if (PackageJsonUtil.isPackageJsonFile(virtualFile)) {
        packageJsonFiles.add(virtualFile)
        resolvedPackageJson = true
      }
      else {
        // The processor returns true so the walk continues, collecting every package.json above
        // the file, not just the nearest.
        PackageJsonUtil.processUpPackageJsonFiles(project, virtualFile) { vf ->
          packageJsonFiles.add(vf)
          resolvedPackageJson = true
          true
        }
      }
    }
    // The fallback applies only when nothing was found from the source file, and in that case
    // resolvedPackageJson stays false.
    if (packageJsonFiles.isEmpty()) {
      val fromPackageJsonFileManager = PackageJsonFileManager.getInstance(project).validPackageJsonFiles
      packageJsonFiles.addAll(fromPackageJsonFileManager)
    }
    val tsConfigs = findTsConfigs(project, packageJsonFiles)
    return DependenciesSnapshot(packageJsonFiles = packageJsonFiles,
                                resolvedPackageJson = resolvedPackageJson,
                                tsConfigs = tsConfigs,
                                packages = enumerateAllPackages(packageJsonFiles))
  }

  /**
   * When a package name occurs in several files, toMap keeps the entry from the file that comes
   * later in the set.
   */
  private fun enumerateAllPackages(packageJsonFiles: Set<VirtualFile>): Map<String, PackageJsonData.PackageJsonDependencyEntry> =
    packageJsonFiles.asSequence()
      .map(JSTechnologiesChatContextProviderEnumerateAllPackagesClosure)
      .flatMap(JSTechnologiesChatContextProviderEnumerateAllPackagesClosure2)
      .map(JSTechnologiesChatContextProviderEnumerateAllPackagesClosure3)
      .toMap()

  private fun findTsConfigs(project: Project, packageJsonFiles: Set<VirtualFile>): Set<VirtualFile> {
    // A tsconfig.json in the guessed project directory is included as well. Nulls are filtered
    // out, and the set removes duplicates.
    return (packageJsonFiles.asSequence().mapNotNull(JSTechnologiesChatContextProviderFindTsConfigsClosure) + ProjectUtil.guessProjectDir(project)?.findChild("tsconfig.json")).filterNotNull()
      .toSet()
  }

  private data class DependenciesSnapshot(
    val packageJsonFiles: Set<VirtualFile>,
    val resolvedPackageJson: Boolean,
    val tsConfigs: Set<VirtualFile>,
    val packages: Map<String, PackageJsonData.PackageJsonDependencyEntry>,
  )
}
