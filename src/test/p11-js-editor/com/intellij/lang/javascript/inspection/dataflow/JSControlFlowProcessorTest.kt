package com.intellij.lang.javascript.inspection.dataflow

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSControlFlowProcessorTest {
  // The processor runs the dataflow engine over the control flow of a parsed function and tells which variables are
  // read before any value is written, which written values nobody reads, and which outer names inner functions use.
  @Test
  fun `reads before writes, unread values, branches joined and names used by inner functions`(@TempDir folder: Path) {
    val text = """
      function f(p) {
        var a = 1;
        var unused = 2;
        var b;
        g(b);
        var c;
        if (c) { var x = 3; }
        var e, n, u;
        g(typeof e, !n, u == undefined, p, x);
        function inner() { outer = a; }
        return a;
      }
    """.trimIndent()
    val path = Files.writeString(folder.resolve("a.js"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val function = PsiTreeUtil.findChildOfType(file, JSFunction::class.java)!!

    val written = mutableMapOf<JSVariable, Set<JSExpression>>()
    val readWithoutInitialization = mutableMapOf<JSExpression, JSVariable>()
    val readAtLeastOnce = mutableSetOf<JSVariable>()
    val referencedInInners = mutableSetOf<String>()
    val writtenInInners = mutableSetOf<String>()
    val overwritten = mutableMapOf<JSVariable, Set<JSExpression>>()
    JSControlFlowProcessor.processControlFlow(function, JSControlFlowProcessor(written, readWithoutInitialization, readAtLeastOnce,
                                                                              referencedInInners, writtenInInners, overwritten))

    // b is read with no value written; c only as a condition, e, n and u only tested, x after the branch that writes it
    assertEquals(listOf("b"), readWithoutInitialization.values.map { it.name })
    assertEquals(setOf("p", "a", "b", "c", "e", "n", "u", "x"), readAtLeastOnce.map { it.name }.toSet())
    // the value of unused is never read, the value of a is
    val byName = written.mapKeys { it.key.name }
    assertEquals(listOf("2"), byName["unused"]!!.map { it.text })
    assertTrue(byName["a"]!!.isEmpty())
    assertTrue("a" in referencedInInners, referencedInInners.toString())
    assertEquals(setOf("outer"), writtenInInners)
  }
}
