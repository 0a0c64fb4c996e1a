/*
 * Runs the registered JavaScript context-feature provider at a reference in a JavaScript file and
 * in a TypeScript file. The local complete function finds the file, puts the caret after the last
 * Num and passes completion parameters through a minimal environment. It returns both the feature
 * map and the reference expression. Besides returning features, the provider leaves cached words
 * and referenced files as user data on that reference, and the assertions read that data back.
 */
package com.intellij.lang.javascript.completion.ml

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSMLContextFeaturesProviderTest {
  // The registered context features of a completion at a reference: the language level of a JavaScript file (the
  // project's, ES6), and
  // on the reference the words of the variable it initialises and the files the file requires; a TypeScript file gets no level.
  @Test
  fun `context features of a completion in a JavaScript and a TypeScript file`(@TempDir folder: Path) {
    // lib.js exists so that require("./lib") in a.js resolves to a real file.
    Files.writeString(folder.resolve("lib.js"), "module.exports = {};\n")
    val js = Files.writeString(folder.resolve("a.js"), "const lib = require(\"./lib\");\nconst maxValue = Num;\n")
    val ts = Files.writeString(folder.resolve("b.ts"), "const maxValue = Num;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = LanguageExtension<ContextFeatureProvider>("com.intellij.completion.ml.contextFeatures").forLanguage(JavascriptLanguage.INSTANCE)

    fun complete(path: Path): Pair<Map<String, MLFeatureValue>, JSReferenceExpression> {
      // The refresh makes the file system view pick up the files just written on disk before the
      // PSI file is looked up.
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!)!!
      // In a.js the last Num is in the second line; adding 3 puts the caret after its m, and
      // offset - 1 selects that m.
      val offset = file.text.lastIndexOf("Num") + 3
      val position = file.findElementAt(offset - 1)!!
      // Only getParameters is overridden, so the provider sees the file and the caret through
      // these parameters.
      val features = provider.calculateFeatures(object : CompletionEnvironment {
        override fun getParameters() = CompletionParameters(position, file, offset)
      })
      // The parent of the token at the caret must be a JSReferenceExpression, or the cast throws.
      return features to position.parent as JSReferenceExpression
    }

    val (jsFeatures, jsReference) = complete(js)
    // The JavaScript file yields exactly one feature, the ES6 level.
    assertEquals(mapOf("level" to MLFeatureValue.categorical(JSLanguageLevel.ES6)), jsFeatures)
    // maxValue is split into lower-case words. upToDateOrNull gives null for a stale cache, which
    // would fail the comparison.
    assertEquals(listOf("max", "value"), jsReference.getUserData(INITIALIZED_ELEMENT_WORDS_KEY)?.upToDateOrNull)
    // Referenced files are compared by name; lib.js is the one that require names.
    assertEquals(listOf("lib.js"), jsReference.getUserData(REFERENCED_FILES_KEY)?.upToDateOrNull?.map { it.name })

    val (tsFeatures, tsReference) = complete(ts)
    assertEquals(emptyMap<String, MLFeatureValue>(), tsFeatures)
    // The words are stored even though the TypeScript feature map is empty.
    assertEquals(listOf("max", "value"), tsReference.getUserData(INITIALIZED_ELEMENT_WORDS_KEY)?.upToDateOrNull)
  }
}
