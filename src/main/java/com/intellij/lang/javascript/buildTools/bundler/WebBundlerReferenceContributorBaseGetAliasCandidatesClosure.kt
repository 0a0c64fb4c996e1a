/*
 * Keeps alias entries not flagged as regex; since the test is != true, an entry with null isRegex
 * also passes.
 */
package com.intellij.lang.javascript.buildTools.bundler

internal object WebBundlerReferenceContributorBaseGetAliasCandidatesClosure : (Map.Entry<String, WebBundlerResolveAlias>) -> Boolean {
  override fun invoke(it: Map.Entry<String, WebBundlerResolveAlias>): Boolean {
    return it.value.isRegex != true
  }

}
