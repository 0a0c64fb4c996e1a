package com.intellij.lang.javascript.frameworks.modules

/**
 * Maps every input to a new empty list, so callers get no extensions for any name.
 */
internal object JSPackageJsonMappingContributorBaseMapWithExtensionsListClosure : (String) -> List<String> {
  override fun invoke(it: String): List<String> {
    return ArrayList()
  }
}
