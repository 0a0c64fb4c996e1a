package com.intellij.lang.javascript.highlighting

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSFixFactoryImplTest {
  private fun jsFile(project: Project, path: Path) =
    PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!) as JSFile

  // As the host does after a fix, the documents the fix edited are committed.
  private fun apply(project: Project, fix: LocalQuickFix, element: PsiElement) {
    fix.applyFix(project, InspectionManager.getInstance(project)
      .createProblemDescriptor(element, "problem", arrayOf(fix), ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true, false))
    PsiDocumentManager.getInstance(project).commitAllDocuments()
  }

  // The checker provider asks the registered fix factory's path validator whether a file refers by a
  // /// <reference path> directive to a file outside the project; problems in such a file are reported as warnings only.
  @Test
  fun `problems in a file with an out-of-project reference path are warnings`(@TempDir root: Path) {
    val folder = Files.createDirectories(root.resolve("project"))
    Files.writeString(Files.createDirectories(root.resolve("outside")).resolve("lib.d.ts"), "declare let lib: number;\n")
    Files.writeString(folder.resolve("c.d.ts"), "declare let c: number;\n")
    val outside = Files.writeString(folder.resolve("a.ts"), "/// <reference path=\"../outside/lib.d.ts\" />\nlet a = lib;\n")
    val inside = Files.writeString(folder.resolve("b.ts"), "/// <reference path=\"./c.d.ts\" />\nlet b = c;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    fun reportedType(path: Path): ProblemHighlightType {
      val file = jsFile(project, path)
      val holder = ProblemsHolder(InspectionManager.getInstance(project), file, true)
      TypeScriptAnnotatorCheckerProvider.DEFAULT.getReferenceInspectionProblemReporter(holder)
        .registerProblem(file.findElementAt(file.text.lastIndexOf("= ") + 2)!!, null, "unresolved", ProblemHighlightType.ERROR)
      return holder.results.single().highlightType
    }
    assertEquals(JSFixFactoryImpl::class.java, JSFixFactory.getInstance().javaClass)
    assertEquals(listOf(ProblemHighlightType.GENERIC_ERROR_OR_WARNING, ProblemHighlightType.ERROR), listOf(reportedType(outside), reportedType(inside)))
  }

  // The field fixes for a constructor parameter: with neither the field nor its prefixed form in the class, one fix a
  // name (the plain one first); with the prefixed field there, only an assignment to it. "use strict" goes before the
  // scope's first statement in the code style's quotes.
  @Test
  fun `field fixes follow the existing fields and apply to the constructor`(@TempDir folder: Path) {
    val text = "class A {\n  constructor(name) {\n  }\n}\nclass B {\n  _name;\n  constructor(name) {\n  }\n}\n"
    val path = Files.writeString(folder.resolve("a.js"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val factory = JSFixFactory.getInstance()
    fun fixes(file: JSFile, className: String): List<LocalQuickFix> {
      val constructor = PsiTreeUtil.findChildrenOfType(file, JSFunction::class.java).single { it.parent.text.startsWith("class $className") }
      val parameter = constructor.parameters.single()
      return mutableListOf<LocalQuickFix>().also { factory.addFixesForFields(constructor, parameter, "name", it) }
    }

    val file = jsFile(project, path)
    assertEquals(listOf("Create field 'name' in 'A' and assign parameter 'name' to it", "Create field '_name' in 'A' and assign parameter 'name' to it",
                        "Assign parameter 'name' to field '_name'"),
                 (fixes(file, "A") + fixes(file, "B")).map { it.name })

    apply(project, fixes(file, "A").first(), file)
    val fixed = jsFile(project, path)
    apply(project, factory.insertUseStrict(fixed), fixed)
    assertEquals("\"use strict\";\nclass A {\n  name;\n  constructor(name) {\n    this.name = name;\n  }\n}\n" + text.substringAfter("}\n}\n"),
                 jsFile(project, path).text)
  }

  // The factory's rewriting fixes on a TypeScript file: a new signature from parameter-type overrides and a return type,
  // var made const, a declaration joined with its later assignment, forEach turned into for-of.
  @Test
  fun `rewriting fixes from the factory`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("a.ts"), "function f(a, b: string) {\n}\nvar c = 1;\nlet d;\nd = 2;\nitems.forEach(item => use(item));\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val factory = JSFixFactory.getInstance()
    fun file() = jsFile(project, path)
    fun <T : PsiElement> find(type: Class<T>, text: String) = PsiTreeUtil.findChildrenOfType(file(), type).first { it.text.startsWith(text) }

    apply(project, factory.changeSignatureFix(find(JSFunction::class.java, "function f"), mapOf("a" to "number", "b" to "boolean"), "void"), file())
    factory.convertVarOrLetToConst(find(JSVarStatement::class.java, "var c")).invoke(project, null, file())
    apply(project, factory.createJoinDeclarationAndAssignmentFix(find(JSVariable::class.java, "d"), PsiTreeUtil.findChildrenOfType(file(), JSReferenceExpression::class.java).last { it.text == "d" }), file())
    apply(project, factory.createForEachToForOfFix(), find(JSReferenceExpression::class.java, "items.forEach"))
    assertEquals("function f(a: number, b: boolean): void {\n}\nconst c = 1;\nlet d = 2;\nfor (const item of items) {\n  use(item);\n}\n", file().text)
  }
}
