/*
 * Checks that the C/C++ name-suggestion contributor, found through the completion extension point,
 * adds AI-suggested names for a declarator only while the internal registry flag is on. It also
 * checks that the shared name parser cleans up list lines. The first test builds proxy tree
 * elements and runs completion twice under one mocked AI answer, once with the flag off and once
 * with it on. It turns the flag off again in a finally block.
 */
package com.intellij.ml.llm.cpp.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.ASTNode
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.refactorings.parseSuggestedNames
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCDeclarator
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path

class CLionLLMNameSuggestionContributorTest {
  // No C/C++ parser runs here, so the tree elements answer only what the contributor asks.
  private inline fun <reified T> element(vararg answers: Pair<String, Any?>): T {
    val map = mapOf(*answers)
    // Every proxy answers equals with false and hashCode with its identity hash, so no two proxies
    // compare equal. Any method not listed in the answers returns null.
    return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
      when (method.name) {
        "equals" -> false
        "hashCode" -> System.identityHashCode(proxy)
        else -> map[method.name]
      }
    } as T
  }

  // The registered C/C++ contributor offers the AI's names for the name being declared, when the internal flag is on.
  @Test
  fun `a declared name gets the suggested names that begin with the typed prefix`(@TempDir folder: Path) {
    // Launcher.run starts the host on the temporary folder; the test needs a non-null project from
    // its report.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<CLionLLMNameSuggestionContributor>().single()
    val declarator = element<OCDeclarator>("getName" to "cnt", "getText" to "int cnt = items.size();", "getProject" to project)
    // The caret element is an identifier token whose parent is the declarator, the shape the
    // contributor looks for.
    val position = element<PsiElement>("getParent" to declarator, "getNode" to element<ASTNode>("getElementType" to OCTokenTypes.IDENTIFIER))
    fun complete(): List<String> {
      val lookups = ArrayList<String>()
      // The result set's prefix "c" filters the offered names, and each lookup string is collected
      // in order.
      contributor.fillCompletionVariants(CompletionParameters(position, null, 0), CompletionResultSet("c") { lookups.add(it.lookupString) })
      return lookups
    }
    // Of the three mocked names, itemCount does not begin with "c", so only count and countItems
    // can pass the prefix.
    withMockResponse("- count\n- `itemCount`\n- countItems\n") {
      // With the internal flag off, the contributor adds nothing.
      assertEquals(emptyList<String>(), complete())
      Registry.get("llm.is.internal").setValue(true)
      try {
        assertEquals(listOf("count", "countItems"), complete())
      }
      finally {
        // Resetting in finally keeps the flag off for later tests even when the assertion fails.
        Registry.get("llm.is.internal").setValue(false)
      }
    }
  }

  @Test
  fun `list marks and quotes are dropped and a line that is no identifier is skipped`() {
    // "Here are names:" holds a space and a colon, so it is skipped as no identifier. "1. total"
    // and "\"sum\"" give total and sum, and the repeated "* total" is not added a second time.
    assertEquals(listOf("total", "sum"), parseSuggestedNames("Here are names:\n1. total\n2. \"sum\"\n* total\n", ""))
  }
}
