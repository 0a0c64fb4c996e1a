package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered comparison inspection reports a number compared with a string (always false, or always true for
 * `!=`); two numbers pass. A union narrowed to string by a typeof check is a string in the check's branch. While the
 * TypeScript service is on, a .ts file is left to it. A JavaScript value typed by its JSDoc comment fits a literal of its type.
 */
class JSIncompatibleTypesComparisonInspectionTest {
  @TempDir
  lateinit var folder: Path

  /** What the registered inspection reports in the file, as "text: description". */
  private fun problems(file: PsiFile): List<String> {
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "JSIncompatibleTypesComparison" }
    val holder = ProblemsHolder(InspectionManager.getInstance(file.project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)
    return holder.results.map { "${it.psiElement.text}: ${it.descriptionTemplate}" }
  }

  @Test
  fun `a number compared with a string is always false`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val path = Files.writeString(folder.resolve("a.ts"), "let n: number;\nlet m: number;\nlet s: string;\nn === s;\nn === m;\nn != s;\n" +
                                   "function f(x: string | number) {\n  if (typeof x === \"string\") {\n    x == 5;\n  }\n  x == 5;\n}\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    assertEquals(emptyList<String>(), problems(file))
    TypeScriptCompilerSettings.getSettings(project).setUseService(false)
    assertEquals(listOf("n === s: Condition is always false since types 'number' and 'string' have no overlap",
                        "n != s: Condition is always true since types 'number' and 'string' have no overlap",
                        "x == 5: Condition is always false since types 'string' and '5' have no overlap"), problems(file))
  }

  @Test
  fun `a JSDoc-typed value compared with a literal of its type passes`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val path = Files.writeString(folder.resolve("c.js"), "/** @type {number} */\nvar n = 1;\nn === 3;\nn === 'a';\n" +
                                   "/** @param {string|number} x */\nfunction f(x) { return x === 5 }\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    assertEquals(listOf("n === 'a': Condition is always false since types 'number' and '\"a\"' have no overlap"), problems(file))
  }
}
