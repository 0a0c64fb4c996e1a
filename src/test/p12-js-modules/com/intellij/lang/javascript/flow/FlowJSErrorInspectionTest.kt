package com.intellij.lang.javascript.flow

import com.google.gson.JsonParser
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.javascript.library.JSPredefinedLibraryManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Job 20: the registered Flow inspection reports the errors of Flow's JSON output on the @flow file they name (none without a
 * Flow server, none in the editor); the registered resolve scope provider gives @flow files Flow's predefined libraries in
 * place of the project's (here Nashorn's nashorn.d.ts).
 */
class FlowJSErrorInspectionTest {
  @TempDir
  lateinit var folder: Path

  private val project: Project by lazy { Launcher.run(arrayOf(folder.toString())) {}.project!! }

  private fun file(name: String, text: String): VirtualFile =
    LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve(name), text))!!

  private fun holder(file: PsiFile) = ProblemsHolder(InspectionManager.getInstance(project), file, false)

  @Test
  fun `the registered inspection reports Flow's errors of the file in batch runs only`() {
    val path = file("a.js", "// @flow\nconst x = 1;\n")
    val file = PsiManager.getInstance(project).findFile(path)!!
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "FlowJSError" }

    assertSame(PsiElementVisitor.EMPTY_VISITOR, inspection.buildVisitor(holder(file), true))
    // no .flowconfig: no Flow server for the file, nothing reported and none started
    val batch = holder(file)
    file.accept(inspection.buildVisitor(batch, false))
    assertEquals(emptyList<Any>(), batch.results)

    fun error(path: String, line: Int, column: Int) = """{"level": "error", "message": [{"descr": "Cannot assign", "type": "Blame",
      "path": "$path", "loc": {"source": "$path", "start": {"line": $line, "column": $column}, "end": {"line": $line, "column": $column}}}]}"""
    val output = JsonParser.parseString("""{"errors": [${error(path.path, 2, 11)}, ${error("$folder/b.js", 1, 1)}]}""").asJsonObject
    val errors = FlowJSErrorsParser.parseFlowErrors(null, folder.toString(), output)
    assertEquals(2, errors.size)
    val holder = holder(file)
    FlowJSErrorInspection.reportErrors(errors, file, PsiDocumentManager.getInstance(project).getDocument(file)!!, holder)
    assertEquals(listOf("1"), holder.results.map { it.psiElement.text })
    assertEquals(listOf("Cannot assign"), holder.results.map { it.descriptionTemplate })
  }

  @Test
  fun `only an @flow word in the comments before the first code opts a file in`() {
    assertTrue(FlowJSAnnotation.hasFlowAnnotation("/**\n * @flow strict\n */\nlet a;"))
    assertTrue(FlowJSAnnotation.hasFlowAnnotation("// header\n\n// @flow\n"))
    assertFalse(FlowJSAnnotation.hasFlowAnnotation("// @noflow\n"))
    assertFalse(FlowJSAnnotation.hasFlowAnnotation("/* @flowtype */"))
    assertFalse(FlowJSAnnotation.hasFlowAnnotation("let a; // @flow\n"))
  }

  @Test
  fun `@flow files resolve in Flow's predefined libraries, other JavaScript files in the project's`() {
    val flowFile = file("a.js.flow", "// @flow\nlet a;\n")
    val plainFlowFile = file("b.js.flow", "let b;\n")
    val text = file("c.txt", "c")
    val provider = ExtensionPointName<Any>("com.intellij.resolveScopeProvider").extensionList
      .filterIsInstance<FlowJSResolveScopeProvider>().single()
    val nashorn = JSPredefinedLibraryManager.getPredefinedLibraryManager(project).libraryFiles.single { it.name == "nashorn.d.ts" }

    assertNull(provider.getResolveScope(text, project))
    val flowScope = provider.getResolveScope(flowFile, project)!!
    assertTrue(flowScope.contains(plainFlowFile))
    assertFalse(flowScope.contains(nashorn))
    val plainScope = provider.getResolveScope(plainFlowFile, project)!!
    assertTrue(plainScope.contains(flowFile))
    assertTrue(plainScope.contains(nashorn))
  }
}
