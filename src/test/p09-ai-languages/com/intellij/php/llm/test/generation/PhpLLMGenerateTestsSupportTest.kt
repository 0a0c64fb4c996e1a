/*
 * Tests the PHP test-generation support looked up for PhpLanguage. From a caret element it finds
 * the enclosing method, and for that method it proposes a test file path. Tree elements are
 * proxies answering from maps, while a real project on a temporary folder supplies the file system
 * that the path choice inspects.
 */
package com.intellij.php.llm.test.generation

import com.intellij.ml.llm.core.LLMGenerateTestsSupportBean
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path

/** PHP unit-test generation. */
class PhpLLMGenerateTestsSupportTest {
  // No PHP parser runs here, so the tree elements answer only what the support asks.
  private inline fun <reified T : PsiElement> element(answers: Map<String, Any?>): T =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
      when (method.name) {
        "equals" -> false
        "hashCode" -> System.identityHashCode(proxy)
        else -> answers[method.name]
      }
    } as T

  @Test
  fun `the registered PHP support takes the method whose name is at the caret and puts its test under tests with the first free name`(@TempDir folder: Path) {
    // This CartTest.php in the project root does not count as taken, as the first expected path
    // shows.
    Files.writeString(folder.resolve("CartTest.php"), "<?php\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val cart = element<PhpClass>(mapOf("getName" to "Cart", "getNamespaceName" to "\\Shop\\"))
    // Mutable because the method and its name point at each other, so getNameIdentifier is added
    // once the name proxy exists.
    val methodAnswers = mutableMapOf<String, Any?>("getName" to "total", "getContainingClass" to cart, "getParent" to cart, "getProject" to project)
    val total = element<Method>(methodAnswers)
    val name = element<PsiElement>(mapOf("getParent" to total))
    methodAnswers["getNameIdentifier"] = name
    val support = LLMGenerateTestsSupportBean.forLanguage(PhpLanguage.INSTANCE)

    // The caret element is the method's name identifier, so the method itself comes back.
    assertSame(total, support.getElementForTests(name))
    // An element with no parent gives no element.
    assertNull(support.getElementForTests(element<PsiElement>(mapOf())))
    // No test framework is configured, so the test goes to tests/; the free name is checked against the tests folder.
    assertEquals(folder.toRealPath().resolve("tests").resolve("CartTest.php").toString(), runBlocking { support.getTestFilePath(total) }.toString())
    // Once tests/CartTest.php exists, the next call inserts 1 before "Test", giving Cart1Test.php.
    Files.writeString(Files.createDirectory(folder.resolve("tests")).resolve("CartTest.php"), "<?php\n")
    assertEquals(folder.toRealPath().resolve("tests").resolve("Cart1Test.php").toString(), runBlocking { support.getTestFilePath(total) }.toString())
  }
}
