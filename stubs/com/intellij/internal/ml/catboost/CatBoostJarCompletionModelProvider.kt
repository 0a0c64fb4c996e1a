// Stand-in for the host platform's CatBoostJarCompletionModelProvider (extension com.intellij.completion.ml.ranking): a completion ranking model read from a plug-in's resources; no model is loaded or run here.
package com.intellij.internal.ml.catboost

import com.intellij.internal.ml.completion.DecoratingItemsPolicy
import com.intellij.lang.Language

abstract class CatBoostJarCompletionModelProvider(val displayName: String, val resourceDirectory: String, val modelDirectory: String) {
  abstract fun isLanguageSupported(language: Language): Boolean

  open fun isEnabledByDefault(): Boolean = false

  open fun getDecoratingPolicy(): DecoratingItemsPolicy? = null
}
