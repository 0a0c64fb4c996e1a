/*
 * Turns an alias entry into a completion item whose lookup and shown text is the key, with the
 * alias mappings joined by semicolons as grayed type text.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons

internal object WebBundlerReferenceContributorBaseGetAliasCandidatesClosure2 : (Map.Entry<String, WebBundlerResolveAlias>) -> LookupElementBuilder {
  override fun invoke(it: Map.Entry<String, WebBundlerResolveAlias>): LookupElementBuilder {
    // Only one trailing dollar is dropped, so "vue$" becomes "vue", while keys without it stay
    // unchanged.
    val key = it.key.removeSuffix("\$")
    return LookupElementBuilder.create(key)
      .withIcon(AllIcons.Ide.Link)
        .withPresentableText(key)
      .withTypeText(it.value.mappings.joinToString(";"), true)

  }

}
