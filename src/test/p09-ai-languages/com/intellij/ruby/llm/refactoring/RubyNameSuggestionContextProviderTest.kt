/*
 * Tests RubyNameSuggestionContextProvider directly on proxy elements and a project proxy that
 * answers nothing. A method in a class yields a context with its name masked inside its
 * class-wrapped code. A constant whose enclosing assignment targets another element yields none.
 */
package com.intellij.ruby.llm.refactoring

import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

/** The Ruby name-suggestion context. */
class RubyNameSuggestionContextProviderTest {
  // No Ruby parser runs here, so the tree elements answer only what the provider asks.
  private inline fun <reified T> element(answers: Map<String, Any?>): T =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
      when (method.name) {
        "equals" -> false
        "hashCode" -> System.identityHashCode(proxy)
        else -> answers[method.name]
      }
    } as T

  /**
   * Answers null to every method; both cases get their result without more from it.
   */
  private val project = element<Project>(mapOf())

  @Test
  fun `a method in a class is shown inside its class header with its name replaced`() {
    val cart = element<RClass>(mapOf("getName" to "Cart"))
    // getParentContainer, not getParent, links the method to its class.
    val method = element<RMethod>(mapOf("getName" to "total", "getText" to "def total(items)\n    items.sum\n  end", "getParentContainer" to cart))
    // "def total(items)" becomes "def X(items)", placed after "class Cart\n  " and before "\nend"
    // with its own indentation kept; the old name, METHOD type and "snake_case" come along.
    assertEquals(NameSuggestionContext("X", "total", ObjectType.METHOD, "class Cart\n  def X(items)\n    items.sum\n  end\nend", "snake_case"),
                 runBlocking { RubyNameSuggestionContextProvider().getContext(project, method) })
  }

  @Test
  fun `a constant that is only read gets no context`() {
    // The assignment's getObject is another element, so the constant is not what is assigned to.
    val assignment = element<RAssignmentExpression>(mapOf("getObject" to element<PsiElement>(mapOf())))
    val constant = element<RConstant>(mapOf("getName" to "MAX", "getParent" to assignment))
    // Such a constant gets no context.
    assertNull(runBlocking { RubyNameSuggestionContextProvider().getContext(project, constant) })
  }
}
