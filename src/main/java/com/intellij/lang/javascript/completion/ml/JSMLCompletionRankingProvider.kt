/*
 * Supplies a CatBoost completion ranking model for JavaScript dialects and is enabled by default.
 * The base constructor receives a localized display name plus the names of the feature and model
 * resources.
 */
package com.intellij.lang.javascript.completion.ml

import com.intellij.internal.ml.catboost.CatBoostJarCompletionModelProvider
import com.intellij.internal.ml.completion.DecoratingItemsPolicy
import com.intellij.lang.Language
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptBundle

internal class JSMLCompletionRankingProvider :
  CatBoostJarCompletionModelProvider(JavaScriptBundle.message("javascript.language.simple.name"), "ecmascript6_features", "ecmascript6_model") {

  override fun isLanguageSupported(language: Language): Boolean {
    // Non-dialect languages fail the type check first, so isJSMLSupported only receives dialects.
    return language is JSLanguageDialect && isJSMLSupported(language)
  }

  override fun isEnabledByDefault(): Boolean = true

  /**
   * Both thresholds are combined into a single composite policy.
   */
  override fun getDecoratingPolicy(): DecoratingItemsPolicy = DecoratingItemsPolicy.Composite(
    DecoratingItemsPolicy.ByAbsoluteThreshold(4.0),
    DecoratingItemsPolicy.ByRelativeThreshold(2.5)
  )
}

fun isJSMLSupported(language: JSLanguageDialect): Boolean = language.optionHolder.isJavaScript
