package com.intellij.ml.llm.javascript.chat.context

import com.intellij.javascript.nodejs.PackageJsonData

/**
 * A package as the packages line shows it: "name: version", or the name alone when its range
 * names no version.
 */
object JSTechnologiesChatContextProviderGetUsedPackagesContextDependenciesClosure : (Map.Entry<String, PackageJsonData.PackageJsonDependencyEntry>) -> String {
  override fun invoke(it: Map.Entry<String, PackageJsonData.PackageJsonDependencyEntry>): String {
    val version = it.value.parseVersion() ?: return it.key
    return "${it.key}: $version"
  }
}
