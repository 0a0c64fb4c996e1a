/*
 * Writes lib/cart.rb and an empty lib/cart_spec.rb, opens a project on the folder and takes the
 * Ruby test-generation support registered for the language. Methods and caret elements are dynamic
 * proxies that answer only the getters named in their maps. For them, equals is always false and
 * hashCode goes by identity, and every other call returns null. The support must return the method
 * that is the caret's parent, and it must build the test path from a mocked AI reply.
 */
package com.intellij.ruby.llm.testGeneration

import com.intellij.ml.llm.core.LLMGenerateTestsSupportBean
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path

/** Ruby unit-test generation. */
class RubyLLMGenerateTestsSupportTest {
  // No Ruby parser runs here (a .rb file is read as plain text), so the tree elements answer only what the support asks.
  private inline fun <reified T : PsiElement> element(answers: Map<String, Any?>): T =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
      when (method.name) {
        "equals" -> false
        "hashCode" -> System.identityHashCode(proxy)
        else -> answers[method.name]
      }
    } as T

  @Test
  fun `the registered Ruby support takes the public method at the caret and names its test file by the AI beside the source`(@TempDir folder: Path) {
    val lib = Files.createDirectories(folder.resolve("lib"))
    val source = Files.writeString(lib.resolve("cart.rb"), "class Cart\n  def total(items)\n  end\nend\n")
    // This empty file means the name the AI proposes is already taken, so the path below gets a
    // number.
    Files.writeString(lib.resolve("cart_spec.rb"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(source)!!)!!
    val total = element<RMethod>(mapOf("getName" to "total", "getContainingFile" to file, "getProject" to project))
    // Its previous sibling's text is private, and the support is expected to return null for a
    // caret inside it.
    val hidden = element<RMethod>(mapOf("getName" to "tax", "getPrevSibling" to element<PsiElement>(mapOf("getText" to "private"))))
    // The caret is an element whose parent is the method, so the support reaches the method
    // through getParent.
    fun caretIn(method: RMethod) = element<PsiElement>(mapOf("getParent" to method, "getContainingFile" to file, "getProject" to project))
    val support = LLMGenerateTestsSupportBean.forLanguage(RubyLanguage.INSTANCE)

    assertSame(total, support.getElementForTests(caretIn(total)))
    assertNull(support.getElementForTests(caretIn(hidden)))
    // No test roots are marked, so the test goes beside the source; the AI's name is taken, numbered when it is used.
    val path = withMockResponse("cart_spec.rb") { runBlocking { support.getTestFilePath(total) } }
    // The expected path is built from the real path of lib, with links resolved, and the taken
    // name cart_spec.rb becomes 1cart_spec.rb.
    assertEquals(lib.toRealPath().resolve("1cart_spec.rb").toString(), path.toString())
  }
}
