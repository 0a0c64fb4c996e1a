/*
 * Checks declarationWithScopeText on proxy namespaces. Text shorter than CONTEXT_THRESHOLD comes
 * back verbatim. Longer text is rebuilt as a skeleton in which nested namespaces appear empty and
 * each declaration is shown by its type and first declarator. A null scope gives an empty string.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCCppNamespace
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.types.OCType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

class CLionLLMNameSuggestionContextProviderTest {
  // No C/C++ parser runs here, so the tree elements answer only what the context builder asks.
  private inline fun <reified T> element(vararg answers: Pair<String, Any?>): T {
    val map = mapOf(*answers)
    return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
      when (method.name) {
        "equals" -> false
        "hashCode" -> System.identityHashCode(proxy)
        else -> map[method.name]
      }
    } as T
  }

  /**
   * The type answers only its name, which the skeleton writes before the first declarator.
   */
  private val intType = object : OCType() {
    override fun getName() = "int"
  }

  @Test
  fun `a scope shorter than the threshold is given verbatim, a longer one as a skeleton of its namespaces and first declared names`() {
    val provider = CLionLLMNameSuggestionContextProvider()
    // One int declaration with two declarators, count and total; the skeleton keeps only count.
    val counters = element<OCDeclaration>("getType" to intType, "getDeclarators" to listOf(element<OCDeclarator>("getName" to "count"), element<OCDeclarator>("getName" to "total")))
    val inner = element<OCCppNamespace>("getName" to "detail", "getChildren" to emptyArray<PsiElement>())

    val small = element<OCCppNamespace>("getName" to "shop", "getText" to "namespace shop { int count, total; }", "getChildren" to arrayOf<PsiElement>(counters))
    // The text here is short, so it is returned unchanged and the children are not read.
    assertEquals("namespace shop { int count, total; }", provider.declarationWithScopeText(small))

    // The text is "namespace shop {" plus CONTEXT_THRESHOLD spaces plus "}", which is 17
    // characters more than the threshold. That forces the skeleton path.
    val large = element<OCCppNamespace>("getName" to "shop", "getText" to "namespace shop {" + " ".repeat(CLionLLMNameSuggestionContextProvider.CONTEXT_THRESHOLD) + "}",
                                        "getChildren" to arrayOf<PsiElement>(inner, counters))
    // The skeleton opens with the namespace header and lists "namespace detail{}" with no space
    // before the brace. It then gives "int count;" without total and closes with "}", each part on
    // its own line.
    assertEquals("namespace shop {\nnamespace detail{}\nint count;\n}\n", provider.declarationWithScopeText(large))
    // A null scope yields an empty string.
    assertEquals("", provider.declarationWithScopeText(null))
  }
}
