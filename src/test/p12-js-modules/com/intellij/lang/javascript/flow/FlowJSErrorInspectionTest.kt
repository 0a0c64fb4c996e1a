/*
 * Each test writes its files into the temporary folder with file and opens that folder as a
 * project the first time project is used. The inspection is found among the registered local
 * inspections by its short name and run with a fresh ProblemsHolder for each pass. The first test
 * feeds hand-made Flow JSON through FlowJSErrorsParser and reportErrors. The second test puts an
 * executable flow script that speaks LSP over stdio under node_modules/.bin and reruns the batch
 * inspection until a result appears. The last two tests call FlowJSAnnotation and the resolve
 * scope provider directly.
 */
package com.intellij.lang.javascript.flow

import com.google.gson.JsonParser
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.javascript.library.JSPredefinedLibraryManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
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
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered Flow inspection reports the errors of Flow's JSON output on the @flow file they name (none without a
 * Flow server, none in the editor; with flow in node_modules its first run starts Flow's server, whose errors a later run
 * reports); the registered resolve scope provider gives @flow files Flow's predefined libraries in
 * place of the project's (here Nashorn's nashorn.d.ts).
 */
class FlowJSErrorInspectionTest {
  /**
   * JUnit sets the folder before each test runs, so nothing may read project earlier.
   */
  @TempDir
  lateinit var folder: Path

  /**
   * lazy delays opening the project until folder has been set, and each test instance opens its
   * own.
   */
  private val project: Project by lazy { Launcher.run(arrayOf(folder.toString())) {}.project!! }

  /**
   * Writes the text, then looks the file up through the local file system; the test fails if it is
   * not found.
   */
  private fun file(name: String, text: String): VirtualFile =
    LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve(name), text))!!

  /**
   * Each call returns an empty holder, so results from separate runs never mix.
   */
  private fun holder(file: PsiFile) = ProblemsHolder(InspectionManager.getInstance(project), file, false)

  @Test
  fun `the registered inspection reports Flow's errors of the file in batch runs only`() {
    val path = file("a.js", "// @flow\nconst x = 1;\n")
    val file = PsiManager.getInstance(project).findFile(path)!!
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "FlowJSError" }

    // With isOnTheFly set to true the inspection returns the empty visitor, so nothing is reported
    // in the editor.
    assertSame(PsiElementVisitor.EMPTY_VISITOR, inspection.buildVisitor(holder(file), true))
    // no .flowconfig: no Flow server for the file, nothing reported and none started
    val batch = holder(file)
    file.accept(inspection.buildVisitor(batch, false))
    assertEquals(emptyList<Any>(), batch.results)

    // Builds one Flow error object in Flow's JSON shape: a blame message at one line and column of
    // the given path.
    fun error(path: String, line: Int, column: Int) = """{"level": "error", "message": [{"descr": "Cannot assign", "type": "Blame",
      "path": "$path", "loc": {"source": "$path", "start": {"line": $line, "column": $column}, "end": {"line": $line, "column": $column}}}]}"""
    val output = JsonParser.parseString("""{"errors": [${error(path.path, 2, 11)}, ${error("$folder/b.js", 1, 1)}]}""").asJsonObject
    val errors = FlowJSErrorsParser.parseFlowErrors(null, folder.toString(), output)
    // The parser keeps both errors, and the filtering to the inspected file happens in
    // reportErrors.
    assertEquals(2, errors.size)
    val holder = holder(file)
    FlowJSErrorInspection.reportErrors(errors, file, PsiDocumentManager.getInstance(project).getDocument(file)!!, holder)
    assertEquals(listOf("1"), holder.results.map { it.psiElement.text })
    assertEquals(listOf("Cannot assign"), holder.results.map { it.descriptionTemplate })
  }

  @Test
  fun `with flow in node_modules, the inspection's first run starts Flow's server and a later one reports its errors`() {
    // The flow script below is run by node, so the test is skipped without it.
    assumeTrue(runCatching { ProcessBuilder("node", "--version").start().waitFor() == 0 }.getOrDefault(false), "node is not installed")
    // Unlike in the first test, a .flowconfig is present, so a Flow server is expected for a.js.
    Files.writeString(folder.resolve(".flowconfig"), "[options]\n")
    val path = file("a.js", "// @flow\nconst n: number = \"x\";\n")
    // `flow lsp` as a node script: it publishes one error of a.js once initialized (and `flow stop` just exits)
    val flow = Files.writeString(Files.createDirectories(folder.resolve("node_modules/.bin")).resolve("flow"), """#!/usr/bin/env node
      |if (process.argv[2] !== "lsp") process.exit(0);
      |let buffer = Buffer.alloc(0);
      |function send(message) {
      |  const body = JSON.stringify(Object.assign({jsonrpc: "2.0"}, message));
      |  process.stdout.write("Content-Length: " + Buffer.byteLength(body) + "\r\n\r\n" + body);
      |}
      |process.stdin.on("data", chunk => {
      |  buffer = Buffer.concat([buffer, chunk]);
      |  for (let end; (end = buffer.indexOf("\r\n\r\n")) >= 0;) {
      |    const length = +/Content-Length: (\d+)/.exec(buffer.slice(0, end).toString())[1];
      |    if (buffer.length < end + 4 + length) return;
      |    const message = JSON.parse(buffer.slice(end + 4, end + 4 + length).toString());
      |    buffer = buffer.slice(end + 4 + length);
      |    if (message.method === "initialize") send({id: message.id, result: {capabilities: {}}});
      |    else if (message.method === "initialized") send({method: "textDocument/publishDiagnostics", params: {uri: "file://${path.path}",
      |      diagnostics: [{severity: 1, message: "Cannot assign", range: {start: {line: 1, character: 18}, end: {line: 1, character: 21}}}]}});
      |    else if (message.method === "shutdown") send({id: message.id, result: null});
      |    else if (message.method === "exit") process.exit(0);
      |  }
      |});
      |""".trimMargin())
    // The script reads Content-Length framed JSON-RPC messages from stdin, waits until a whole
    // body has arrived, and answers initialize and shutdown; it runs through its shebang, so it
    // needs the executable bit.
    flow.toFile().setExecutable(true)
    val file = PsiManager.getInstance(project).findFile(path)!!
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "FlowJSError" }

    var batch = holder(file)
    // The server starts on the first run and its diagnostics arrive later, so the inspection is
    // rerun with a new holder every 100 ms for up to 20 seconds until something is reported.
    val deadline = System.currentTimeMillis() + 20_000
    while (batch.results.isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(100)
      batch = holder(file)
      file.accept(inspection.buildVisitor(batch, false))
    }
    assertEquals(listOf("\"x\" Cannot assign"), batch.results.map { "${it.psiElement.text} ${it.descriptionTemplate}" })
    // Every server the manager holds is disposed at the end of the test.
    FlowJSServerManager.getInstance(project).allServers.forEach { Disposer.dispose(it) }
  }

  @Test
  fun `only an @flow word in the comments before the first code opts a file in`() {
    // The word counts in a block comment and when followed by a modifier such as strict.
    assertTrue(FlowJSAnnotation.hasFlowAnnotation("/**\n * @flow strict\n */\nlet a;"))
    // Other comments and blank lines may come before it.
    assertTrue(FlowJSAnnotation.hasFlowAnnotation("// header\n\n// @flow\n"))
    assertTrue(FlowJSAnnotation.hasFlowAnnotation("/* license */\n// @flow\n"))
    // @noflow and @flowtype are different words and do not match.
    assertFalse(FlowJSAnnotation.hasFlowAnnotation("// @noflow\n"))
    assertFalse(FlowJSAnnotation.hasFlowAnnotation("/* @flowtype */"))
    // Once code has begun, a later @flow no longer counts.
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

    // A file that is not JavaScript gets no scope from this provider.
    assertNull(provider.getResolveScope(text, project))
    val flowScope = provider.getResolveScope(flowFile, project)!!
    // The @flow file's scope holds the other .js.flow file but not the project's nashorn.d.ts.
    assertTrue(flowScope.contains(plainFlowFile))
    assertFalse(flowScope.contains(nashorn))
    val plainScope = provider.getResolveScope(plainFlowFile, project)!!
    // A .js.flow file without the comment still gets a scope, and that scope holds both the @flow
    // file and nashorn.d.ts.
    assertTrue(plainScope.contains(flowFile))
    assertTrue(plainScope.contains(nashorn))
  }
}
