/*
 * Creates deferred providers that read web-types for one fixed file URL from the loader's plugin
 * cache, ignoring the name argument.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.webSymbols.nodejs.WebTypesNpmLoader.FutureResultProvider
import com.intellij.webSymbols.webTypes.json.WebTypes
import kotlin.jvm.internal.Ref

internal class WebTypesProviderFactory(
  private val loader: WebTypesNpmLoader,
  private val fileUrl: String,
  private val loadingSkipped: Ref.BooleanRef,
) : (String) -> FutureResultProvider<WebTypes> {
  override fun invoke(it: String): FutureResultProvider<WebTypes> =
    FutureResultProvider {
      // Throws if the cache entry is missing; calls updated() when loading was skipped.
      loader.pluginCache.get(fileUrl)!!
        .also { if (loadingSkipped.element) loader.updated() }
    }
}
