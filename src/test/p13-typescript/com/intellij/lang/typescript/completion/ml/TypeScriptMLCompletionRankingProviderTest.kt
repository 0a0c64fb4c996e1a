/*
 * Starts the host on an empty temporary folder, picks the registered completion ranking model
 * provider whose class is named TypeScriptMLCompletionRankingProvider, and checks which JavaScript
 * dialects it accepts.
 */
package com.intellij.lang.typescript.completion.ml

import com.intellij.internal.ml.catboost.CatBoostJarCompletionModelProvider
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class TypeScriptMLCompletionRankingProviderTest {
  // The registered ML ranking model is TypeScript's: it takes the TypeScript dialect and not plain ECMAScript 6.
  @Test
  fun `the ranking model serves TypeScript only`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    // single fails the test unless exactly one registered provider has that simple class name.
    val provider = ExtensionPointName<CatBoostJarCompletionModelProvider>("com.intellij.completion.ml.ranking").extensionList
      .single { it.javaClass.simpleName == "TypeScriptMLCompletionRankingProvider" }
    // Mapping both dialects into one list lets a single assertion report both answers together.
    assertEquals(listOf(true, false),
                 listOf(JavaScriptSupportLoader.TYPESCRIPT, JavaScriptSupportLoader.ECMA_SCRIPT_6).map { provider.isLanguageSupported(it) })
  }
}
