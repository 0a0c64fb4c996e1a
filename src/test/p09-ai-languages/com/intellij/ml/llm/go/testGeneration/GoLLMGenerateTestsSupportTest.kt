/*
 * Checks the Go test-generation support taken from LLMGenerateTestsSupportBean, using proxy Go
 * files in place of parsed ones. getElementForTests returns a file that declares functions and
 * null for one that declares none. getTestFilePath skips the existing calc_test.go and gives
 * calc1_test.go. getPresentableNameAndDescription renders a file that holds only methods as a
 * header plus a fenced Go block.
 */
package com.intellij.ml.llm.go.testGeneration

import ai.grazie.nlp.encoder.TiktokenEncoder
import com.goide.GoLanguage
import com.goide.psi.GoFile
import com.goide.psi.GoFunctionDeclaration
import com.goide.psi.GoMethodDeclaration
import com.intellij.ml.llm.core.LLMGenerateTestsSupportBean
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.vfs.LocalFileSystem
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

class GoLLMGenerateTestsSupportTest {
  /**
   * Every call on the proxy, equals and hashCode included, is answered by the lambda from the
   * proxy and the method name.
   */
  private inline fun <reified T> proxy(crossinline answer: (Any, String) -> Any?): T =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { self, method, _ -> answer(self, method.name) } as T

  @Test
  fun `a Go file with functions is taken and its test goes beside it under the first free _test name, a file without any is not`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("calc.go"), "package calc\n\nfunc Add(a, b int) int { return a + b }\n")
    // Writing calc_test.go first makes that name taken, so the support must choose the next free
    // name.
    Files.writeString(folder.resolve("calc_test.go"), "package calc\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The file is looked up after the host starts, so the host's file system can find it.
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    // No Go parser runs here: the Go file's functions are given by hand.
    fun goFile(functions: List<GoFunctionDeclaration>): GoFile = proxy { self, name ->
      when (name) {
        "getFunctions" -> functions
        "getMethods" -> emptyList<Any>()
        "getContainingFile" -> self
        "getVirtualFile" -> virtualFile
        "getProject" -> project
        else -> null
      }
    }
    val support = LLMGenerateTestsSupportBean.forLanguage(GoLanguage.INSTANCE)

    // The one function proxy answers null to everything; only the list being non-empty matters
    // here.
    val file = goFile(listOf(proxy { _, _ -> null }))
    assertSame(file, support.getElementForTests(file))
    assertNull(support.getElementForTests(goFile(emptyList())))
    // calc_test.go is taken.
    assertEquals(folder.toRealPath().resolve("calc1_test.go").toString(), runBlocking { support.getTestFilePath(file) }.toString())

    // A file of methods on a type declared in another file of the package still shows them to test.
    val method = "func (c *Calc) Add(b int) int { return c.a + b }"
    val methodsFile: GoFile = proxy { _, name ->
      when (name) {
        "getMethods" -> listOf(proxy<GoMethodDeclaration> { _, n -> if (n == "getText") method else null })
        "getFunctions", "getTypes" -> emptyList<Any>()
        "getName" -> "calc_ops.go"
        else -> null
      }
    }
    // The encoder splits text on spaces and uses each word's hash as a token id, which gives a
    // token count without a real encoder.
    val tokenizer = Tokenizer(object : TiktokenEncoder { override fun encodeAsIds(text: String): List<Int> = text.split(' ').map { it.hashCode() } })
    // The description has the form "File: <name>\n```Go\n<method text>\n```\n". The result must
    // not be null.
    assertEquals("File: calc_ops.go\n```Go\n$method\n```\n", getPresentableNameAndDescription(methodsFile, tokenizer)!!.second)
  }
}
