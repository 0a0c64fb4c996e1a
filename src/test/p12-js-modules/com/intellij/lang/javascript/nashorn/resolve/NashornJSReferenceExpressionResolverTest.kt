/*
 * Parses a Nashorn script that declares list and uses it both as a call argument and inside the
 * trailing object literal. It checks that the dialect handler factory for those references is the
 * Nashorn one, that both resolve to the one variable, and that an unknown java.util name resolves
 * to nothing.
 */
package com.intellij.lang.javascript.nashorn.resolve

import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory
import com.intellij.lang.javascript.nashorn.NashornJSSpecificHandlersFactory
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class NashornJSReferenceExpressionResolverTest {
  @Test
  fun `a name JavaScript resolves in a Nashorn script keeps its JavaScript target, another is looked up in Java`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiFileFactory.getInstance(project).createFileFromText(
      "script.js", JavaScriptSupportLoader.NASHORN_JS, "var list = [1];\nrun(list) { a: list };\nprint(java.util.missing);\n")!!
    // The declaration var list is a JSVariable, not a reference expression, so two references
    // remain.
    val references = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).filter { it.referenceName == "list" }

    assertTrue(JSDialectSpecificHandlersFactory.forElement(references.first()) is NashornJSSpecificHandlersFactory)
    val variable = PsiTreeUtil.findChildOfType(file, JSVariable::class.java)!!
    // single() also requires exactly one resolve result for each reference.
    assertEquals(listOf(variable, variable), references.map { it.multiResolve(false).single().element })
    // no Java class or package of that name here (the host stand-in has no Java plug-in): nothing
    val javaName = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).single { it.text == "java.util.missing" }
    assertEquals(0, javaName.multiResolve(false).size)
  }
}
