/*
 * Checks how the chat describes PHP code: the method context line for a function, and the code
 * context for a PHP file. The function is a dynamic proxy whose methods return values from a
 * name-to-answer map. MethodContextProvider therefore sees only the text, name, FQN, language,
 * parameters, declared return type and global type given here. The second test uses the registered
 * PhpCodeContextProvider with files built from text.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.context.MethodContextProvider
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.intentions.chat.InjectedCodeTarget
import com.intellij.model.Pointer
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpReturnType
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path

class PhpContextTest {
  // No PHP parser runs here, so the tree elements answer only what the builders ask.
  private inline fun <reified T : PsiElement> element(vararg answers: Pair<String, Any?>): T {
    // Answers are keyed by method name alone, so overloads with different arguments share one
    // answer.
    val map = mapOf(*answers)
    // The handler ignores arguments: equals answers false, hashCode gives the identity hash, and
    // any other method gets the map's value for its name, or null if the name is absent.
    return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
      when (method.name) {
        "equals" -> false
        "hashCode" -> System.identityHashCode(proxy)
        else -> map[method.name]
      }
    } as T
  }

  /**
   * Only the global type varies between calls; the declared return type text is always int.
   */
  private fun function(globalType: PhpType) = element<Function>(
    "getText" to "function total(\$items): int { return 0; }", "getName" to "total", "getFQN" to "\\Shop\\total",
    "getLanguage" to PhpLanguage.INSTANCE, "getParameters" to arrayOf(element<Parameter>("getName" to "\$items")),
    "getTypeDeclaration" to element<PhpReturnType>("getText" to "int"), "getGlobalType" to globalType)

  @Test
  fun `the chat's method context takes a PHP function's inferred type, or its declared one where inference says mixed or unknown`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}

    // When the inferred type is \int, it is printed in place of the declared int.
    assertEquals("PHP method \\Shop\\total(\$items): \\int\nfunction total(\$items): int { return 0; }\n",
                 MethodContextProvider().from(function(PhpType().add("\\int"))).toQuery())
    // MIXED falls back to the declared type text int.
    assertEquals("PHP method \\Shop\\total(\$items): int\nfunction total(\$items): int { return 0; }\n",
                 MethodContextProvider().from(function(PhpType.MIXED)).toQuery())
    // This type, which the test name counts as unknown, also falls back to the declared int.
    assertEquals("PHP method \\Shop\\total(\$items): int\nfunction total(\$items): int { return 0; }\n",
                 MethodContextProvider().from(function(PhpType().add("#C\\Shop.total"))).toQuery())
  }

  @Test
  fun `the chat describes code of a PHP file as a php snippet and leaves code of other languages to other providers`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = CodeContextProvider.EP_NAME.extensionList.filterIsInstance<PhpCodeContextProvider>().single()
    val phpFile = PsiFileFactory.getInstance(project).createFileFromText("cart.php", PhpLanguage.INSTANCE, "<?php echo 1;")!!
    val textFile = PsiFileFactory.getInstance(project).createFileFromText("cart.txt", "<?php echo 1;")

    // The Pointer is given as a lambda that wraps the file in an InjectedCodeTarget.
    val description = runBlocking { provider.collectCodeContext(project, Pointer<ChatIntentionTarget> { InjectedCodeTarget(phpFile) }) }!!
    // The code is wrapped in a php fence, and trim removes the surrounding whitespace before
    // comparing.
    assertEquals("```php\n<?php echo 1;\n```", description.displayCode.trim())
    // For the .txt file the provider returns null, leaving that code to other providers.
    assertNull(runBlocking { provider.collectCodeContext(project, Pointer<ChatIntentionTarget> { InjectedCodeTarget(textFile) }) })
  }
}
