/*
 * Checks the rename suggestion provider that falls back to the element's current name. The
 * provider is taken from the registered extension list and fed elements built as JDK proxies, and
 * its result set is inspected afterwards. The tests expect the old name only when the set starts
 * empty, the name is non-empty and no other provider contributes. The second test covers each
 * refusal in turn. Its competing provider is registered only for one call and removed in a finally
 * block, so the shared extension list is restored for later tests.
 */
package com.intellij.ml.llm.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.codeStyle.SuggestedNameInfo
import com.intellij.refactoring.rename.NameSuggestionProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

class DefaultNameSuggestionProviderTest {
  /**
   * Builds a PsiNamedElement without a PSI tree. getName answers the given name, and equals and
   * hashCode use identity, so each proxy is distinct. Every other method answers null, so a call
   * to a method that returns a primitive would fail inside the proxy.
   */
  private fun named(name: String?): PsiNamedElement =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PsiNamedElement::class.java)) { proxy, method, args ->
      when (method.name) {
        "getName" -> name
        "equals" -> proxy === args[0]
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "element $name"
        else -> null
      }
    } as PsiNamedElement

  /**
   * single() fails when the provider is missing or registered more than once, so this also checks
   * that it is registered.
   */
  private fun registeredProvider(): DefaultNameSuggestionProvider =
    NameSuggestionProvider.EP_NAME.extensionList.filterIsInstance<DefaultNameSuggestionProvider>().single()

  @Test
  fun `the old name is offered when no other provider suggests one`() {
    val result = mutableSetOf<String>()
    registeredProvider().getSuggestedNames(named("oldName"), null, result)
    assertEquals(setOf("oldName"), result)
  }

  @Test
  fun `nothing is added when names are already there, another provider has some, or the element has no name`() {
    val provider = registeredProvider()
    // The prefilled set stands for names from an earlier provider and must come back unchanged.
    val already = mutableSetOf("fromEarlier")
    provider.getSuggestedNames(named("oldName"), null, already)
    assertEquals(setOf("fromEarlier"), already)

    val unnamed = mutableSetOf<String>()
    // An empty name and a null name must both add nothing, so one isEmpty check on the shared set
    // covers both calls.
    provider.getSuggestedNames(named(""), null, unnamed)
    provider.getSuggestedNames(named(null), null, unnamed)
    assertTrue(unnamed.isEmpty())

    // A competing provider that always adds a name and returns no SuggestedNameInfo.
    val other = object : NameSuggestionProvider {
      override fun getSuggestedNames(element: PsiElement, nameSuggestionContext: PsiElement?, result: MutableSet<String>): SuggestedNameInfo? {
        result.add("betterName")
        return null
      }
    }
    // Registered under the extension point's name so the provider under test finds it. The finally
    // block removes it even when the assertion fails.
    host.Registry.registerExtension(NameSuggestionProvider.EP_NAME.name, other)
    try {
      val result = mutableSetOf<String>()
      provider.getSuggestedNames(named("oldName"), null, result)
      // The set stays empty: with another provider present the old name is not offered, and
      // nothing from `other` lands in this set.
      assertTrue(result.isEmpty())
    }
    finally {
      host.Registry.unregisterExtension(NameSuggestionProvider.EP_NAME.name, other)
    }
  }
}
