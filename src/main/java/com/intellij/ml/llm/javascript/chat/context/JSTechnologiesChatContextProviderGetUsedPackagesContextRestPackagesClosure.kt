package com.intellij.ml.llm.javascript.chat.context

import com.intellij.javascript.nodejs.PackageJsonData

/**
 * True for a package that is not among the popular ones already listed.
 */
class JSTechnologiesChatContextProviderGetUsedPackagesContextRestPackagesClosure(
  private val popularPackages: Map<String, PackageJsonData.PackageJsonDependencyEntry>,
) : (Map.Entry<String, PackageJsonData.PackageJsonDependencyEntry>) -> Boolean {
  override fun invoke(it: Map.Entry<String, PackageJsonData.PackageJsonDependencyEntry>): Boolean = !popularPackages.containsKey(it.key)
}
