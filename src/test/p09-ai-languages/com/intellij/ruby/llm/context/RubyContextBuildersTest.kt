/*
 * Tests the language-independent method and class context providers on Ruby elements built as
 * proxies. element answers each named method from its pairs and returns null for every other
 * method. Each query is a header, built from the class's full name and the method's argument
 * names, followed by the element's text.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.context.ClassContextProvider
import com.intellij.ml.llm.context.MethodContextProvider
import host.Launcher
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path

/** The chat context of Ruby code. */
class RubyContextBuildersTest {
  // No Ruby parser runs here, so the tree elements answer only what the builders ask.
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

  @Test
  fun `the chat's context gives a Ruby method after its class with its parameters, and a class by its full name`(@TempDir folder: Path) {
    // Only starts the host; the project is not used.
    Launcher.run(arrayOf(folder.toString())) {}
    val text = "def total(items, *)\n  items.sum\nend"
    val cart = element<RClass>("getText" to "class Cart\nend", "getFqnWithNesting" to FQN(listOf("Shop", "Cart")),
                               "getFqn" to FQN(listOf("Shop", "Cart")), "getMethods" to listOf<RMethod>(),
                               "getFieldsDeclarations" to listOf<Any>(), "getLanguage" to RubyLanguage.INSTANCE)
    // The second argument has an empty name, matching the bare * in the text.
    val total = element<RMethod>("getText" to text, "getName" to "total", "getParent" to cart, "getLanguage" to RubyLanguage.INSTANCE,
                                 "getArgumentInfos" to listOf(element<ArgumentInfo>("getName" to "items"), element<ArgumentInfo>("getName" to "")))

    // The header joins Shop and Cart with "::", adds "#" and the method name, and lists only the
    // named argument; the method text and a newline follow.
    assertEquals("ruby method Shop::Cart#total(items)\n$text\n", MethodContextProvider().from(total).toQuery())
    // A class gives "Class" and its full name, then its text and a newline, with no methods or
    // fields listed.
    assertEquals("Class Shop::Cart\nclass Cart\nend\n", ClassContextProvider().from(cart).toQuery())
  }
}
