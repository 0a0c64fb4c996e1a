/*
 * Checks what VariableContextProvider puts into a chat query for C++ declarations built as
 * proxies. A field declaration with two declarators gives a query naming only its first variable,
 * followed by the declaration's text. A declaration whose only declarator is a function
 * predeclaration gives an empty query.
 */
package com.intellij.ml.llm.cpp.contextBuilders

import com.intellij.ml.llm.context.VariableContextProvider
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path

class CLionContextBuildersTest {
  // No C/C++ parser runs here, so the tree elements and symbols answer only what the builders ask.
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
   * The declarator and its symbol carry the same name. The symbol's kind is what tells a variable
   * from a prototype.
   */
  private fun declarator(name: String, kind: OCSymbolKind) =
    element<OCDeclarator>("getName" to name, "getSymbol" to element<OCSymbol>("getName" to name, "getKind" to kind))

  /**
   * The declaration answers only its text and its declarator list; every other method returns
   * null.
   */
  private fun declaration(text: String, vararg declarators: OCDeclarator): PsiElement =
    element<OCDeclaration>("getText" to text, "getDeclarators" to declarators.toList())

  @Test
  fun `the chat's variable context takes the first variable a C++ declaration names and none from a function prototype`(@TempDir folder: Path) {
    // The host is started for its services even though this test needs no project.
    Launcher.run(arrayOf(folder.toString())) {}

    val fields = declaration("int width, height;", declarator("width", OCSymbolKind.FIELD), declarator("height", OCSymbolKind.FIELD))
    // The query has the form "Variable <name>\n<text>\n". height is never named, because only the
    // first declarator is taken.
    assertEquals("Variable width\nint width, height;\n", VariableContextProvider().from(fields).toQuery())
    val prototype = declaration("int area(int w, int h);", declarator("area", OCSymbolKind.FUNCTION_PREDECLARATION))
    // A FUNCTION_PREDECLARATION declarator names no variable, so the query is empty.
    assertEquals("", VariableContextProvider().from(prototype).toQuery())
  }
}
