/*
 * A single shared function object that ignores its string argument and returns a newly created
 * empty mutable list on every call.
 */
package com.intellij.lang.javascript.frameworks.modules

internal object JSPackageJsonMappingContributorBaseMapWithExtensionsListClosure : (String) -> MutableList<String> {
  override fun invoke(it: String): MutableList<String> {
    return ArrayList()
  }
}
