/*
 * Predicate that is true for each evaluation context whose bundler id equals the given id.
 */
package com.intellij.lang.javascript.buildTools.bundler

internal class WebBundlerConfigCacheRemoveAllClosure(private val bundlerId: String
) : (WebBundlerConfigEvaluationContext) -> Boolean {
  override fun invoke(it: WebBundlerConfigEvaluationContext): Boolean {
    return it.bundlerId == bundlerId
  }
}
