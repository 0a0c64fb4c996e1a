/*
 * Connects a CatBoost completion ranking model to TypeScript completion by passing a display name
 * and the feature and model resource names to the base provider. This subclass limits the model to
 * TypeScript dialects, turns it on by default and sets when ranked items are decorated.
 */
package com.intellij.lang.typescript.completion.ml

import com.intellij.internal.ml.catboost.CatBoostJarCompletionModelProvider
import com.intellij.internal.ml.completion.DecoratingItemsPolicy
import com.intellij.lang.Language
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptBundle

internal class TypeScriptMLCompletionRankingProvider : CatBoostJarCompletionModelProvider(
  JavaScriptBundle.message("typescript.language.simple.name"),
  "typescript_features",
  "typescript_model",
) {

  override fun isLanguageSupported(language: Language): Boolean {
    return language is JSLanguageDialect && language.optionHolder.isTypeScript
  }

  override fun isEnabledByDefault(): Boolean = true

  /**
   * Decoration uses two score thresholds combined, an absolute one of 4.0 and a relative one of
   * 2.0.
   */
  override fun getDecoratingPolicy(): DecoratingItemsPolicy = DecoratingItemsPolicy.Composite(
    DecoratingItemsPolicy.ByAbsoluteThreshold(minScoreToDecorateItem = 4.0),
    DecoratingItemsPolicy.ByRelativeThreshold(minScoreToDecorateItem = 2.0)
  )
}
