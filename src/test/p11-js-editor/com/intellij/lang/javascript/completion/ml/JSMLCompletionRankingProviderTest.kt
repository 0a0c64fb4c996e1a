/*
 * Checks the ML ranking model registered for completion after Launcher.run opens an empty
 * temporary folder. The one provider with the expected simple class name is picked from the
 * extension list, and its display name and language support are asserted.
 */
package com.intellij.lang.javascript.completion.ml

import com.intellij.internal.ml.catboost.CatBoostJarCompletionModelProvider
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class JSMLCompletionRankingProviderTest {
  // The registered ML ranking model is JavaScript's: it takes the JavaScript dialects and not TypeScript.
  @Test
  fun `the ranking model serves JavaScript only`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    // The provider is found by its simple class name, and single throws if none or more than one
    // matches.
    val provider = ExtensionPointName<CatBoostJarCompletionModelProvider>("com.intellij.completion.ml.ranking").extensionList
      .single { it.javaClass.simpleName == "JSMLCompletionRankingProvider" }
    assertEquals("JavaScript", provider.displayName)
    // The two dialects are mapped in order, so ECMAScript 6 must give true and TypeScript false.
    assertEquals(listOf(true, false),
                 listOf(JavaScriptSupportLoader.ECMA_SCRIPT_6, JavaScriptSupportLoader.TYPESCRIPT).map { provider.isLanguageSupported(it) })
  }
}
