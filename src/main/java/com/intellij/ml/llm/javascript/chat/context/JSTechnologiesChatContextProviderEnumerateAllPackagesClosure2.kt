package com.intellij.ml.llm.javascript.chat.context

import com.intellij.javascript.nodejs.PackageJsonData

/**
 * The dependencies a package.json declares, of every kind, in declaration order.
 */
object JSTechnologiesChatContextProviderEnumerateAllPackagesClosure2 : (PackageJsonData) -> Iterable<PackageJsonData.PackageJsonDependencyEntry> {
  override fun invoke(it: PackageJsonData): Iterable<PackageJsonData.PackageJsonDependencyEntry> = it.allDependencyEntries.values
}
