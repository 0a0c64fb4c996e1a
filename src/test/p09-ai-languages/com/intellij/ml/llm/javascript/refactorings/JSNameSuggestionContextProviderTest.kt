/*
 * Checks what JavaScript code the name suggestion provider sends for a class and for a method, and
 * which names the rename dialog offers. Each test opens a project on a temporary folder, builds a
 * file from text and finds elements with PsiTreeUtil. The second test changes a global settings
 * flag and the third a registry flag. Each puts its flag back in a finally block, so later tests
 * see the default even when an assertion fails.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.RenameDialog
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JComboBox

/** The context of an AI name suggestion for a JavaScript rename, and the names the rename offers from it. */
class JSNameSuggestionContextProviderTest {
  /**
   * One class has a field initializer and a method body, so the trimmed context has something to
   * drop in each.
   */
  private val code = "class Shape {\n  size = 3;\n  area() {\n    return this.size * this.size;\n  }\n}\n"

  @Test
  fun `a class is given with its name replaced, field initializers and method bodies dropped, a method inside its class`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiFileFactory.getInstance(project).createFileFromText("shapes.js", JavascriptLanguage.INSTANCE, code)!!
    val shape = PsiTreeUtil.findChildOfType(file, JSClass::class.java)!!
    val provider = JSNameSuggestionContextProvider()

    // For the class, the placeholder X replaces its name in the sent text, size keeps no value and
    // area keeps no body. The real name Shape is passed alongside.
    assertEquals(NameSuggestionContext("X", "Shape", ObjectType.CLASS, "class X {\n  size;\n  area() {}\n}"),
                 runBlocking { provider.getContext(project, shape) })
    val area = PsiTreeUtil.findChildOfType(shape, JSFunction::class.java)!!
    // For a method, the placeholder is lowercase x, while the enclosing class keeps its real name
    // and the method keeps its body.
    assertEquals(NameSuggestionContext("x", "area", ObjectType.METHOD, "class Shape {\n    x() {\n    return this.size * this.size;\n  }\n}"),
                 runBlocking { provider.getContext(project, area) })
    // getContext leaves the class's own name as it was.
    assertEquals("Shape", shape.name)
  }

  @Test
  fun `the rename of a variable offers the names the AI answers from the JavaScript context, none while the licence check refuses or the setting is off`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiFileFactory.getInstance(project).createFileFromText("cart.js", JavascriptLanguage.INSTANCE, "let n = 0;\nn += 2;\n")!!
    val variable = PsiTreeUtil.findChildOfType(file, JSVariable::class.java)!!
    // the names the host's rename dialog offers for the variable
    fun offered() = (RenameDialog(project, variable, null, null).contentPanel as JComboBox<*>).let { field -> (0 until field.itemCount).map { field.getItemAt(it) } }

    // Outside withMockResponse, where the test name says the licence check refuses, only the
    // current name n is offered.
    assertEquals(listOf("n"), offered())
    // The answer's two list lines become the offered names total and sum, in order, and n is no
    // longer among them.
    assertEquals(listOf("total", "sum"), withMockResponse("- total\n- sum\n") { offered() })
    // The setting is global, so the finally block must restore it whatever the assertion does.
    LLMSettingsManager.getInstance().isNameSuggestionsEnabled = false
    try {
      assertEquals(listOf("n"), withMockResponse("- total\n- sum\n") { offered() })
    }
    finally {
      LLMSettingsManager.getInstance().isNameSuggestionsEnabled = true
    }
  }

  @Test
  fun `with the registry flag off no element gets a context`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiFileFactory.getInstance(project).createFileFromText("shapes.js", JavascriptLanguage.INSTANCE, code)!!
    // The registry key is shared with other tests, and the finally block restores it to true.
    Registry.get("llm.name.suggestion.context.javascript").setValue(false)
    try {
      // With the flag off, getContext returns null even for the class that gets a context when the
      // flag is on.
      assertNull(runBlocking { JSNameSuggestionContextProvider().getContext(project, PsiTreeUtil.findChildOfType(file, JSClass::class.java)!!) })
    }
    finally {
      Registry.get("llm.name.suggestion.context.javascript").setValue(true)
    }
  }
}
