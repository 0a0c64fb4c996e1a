/*
 * Wraps each alias map entry with a flag telling whether its key ends in a dollar sign, for
 * building substitutions from bundler aliases.
 */
package com.intellij.lang.javascript.buildTools.bundler

internal object WebBundlerReferenceContributorBaseConvertToSubstitutorsClosure2 : (Map.Entry<Any, Any>) -> WebBundlerReferenceContributorBaseConvertToSubstitutorsClosure2x1 {
  /**
   * The key must be a String; any other key type makes the cast throw.
   */
  override fun invoke(it: Map.Entry<Any, Any>): WebBundlerReferenceContributorBaseConvertToSubstitutorsClosure2x1 {
    // a trailing "$" marks an alias that must match exactly
    return WebBundlerReferenceContributorBaseConvertToSubstitutorsClosure2x1((it.key as String).endsWith("\$"), it)
  }

}
