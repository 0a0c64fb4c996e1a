package com.intellij.ml.llm.javascript.refactorings

import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** Job 18: the context of an AI name suggestion for a JavaScript rename (no point of the AI core asks it yet, so the provider is called as its caller would). */
class JSNameSuggestionContextProviderTest {
  private val code = "class Shape {\n  size = 3;\n  area() {\n    return this.size * this.size;\n  }\n}\n"

  @Test
  fun `with the registry flag off no element gets a context`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiFileFactory.getInstance(project).createFileFromText("shapes.js", JavascriptLanguage.INSTANCE, code)!!
    Registry.get("llm.name.suggestion.context.javascript").setValue(false)
    try {
      assertNull(runBlocking { JSNameSuggestionContextProvider().getContext(project, PsiTreeUtil.findChildOfType(file, JSClass::class.java)!!) })
    }
    finally {
      Registry.get("llm.name.suggestion.context.javascript").setValue(true)
    }
  }
}
