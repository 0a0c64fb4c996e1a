/*
 * Pairs a dependency entry with its package name, so the entries can be turned into a map keyed by
 * name.
 */
package com.intellij.ml.llm.javascript.chat.context

import com.intellij.javascript.nodejs.PackageJsonData

/**
 * Keys a dependency by its package name.
 */
object JSTechnologiesChatContextProviderEnumerateAllPackagesClosure3 : (PackageJsonData.PackageJsonDependencyEntry) -> Pair<String, PackageJsonData.PackageJsonDependencyEntry> {
  override fun invoke(it: PackageJsonData.PackageJsonDependencyEntry): Pair<String, PackageJsonData.PackageJsonDependencyEntry> = it.name to it
}
