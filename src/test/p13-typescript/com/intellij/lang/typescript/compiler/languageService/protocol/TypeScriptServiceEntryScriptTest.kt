/*
 * Starts tsserver through the node service protocol and the bundled entry script, then talks to it
 * the way a language service does. EntryScriptProtocol supplies the TypeScript initial state and
 * drops tsserver events. Service is a bare JSLanguageServiceBase whose queue runs over that
 * protocol. The test opens an editor's text, then requests diagnostics, completions, quick info
 * and a definition, each result awaited with a timeout. The ready future receives the object the
 * protocol hands to its consumer, and the server version is read from it.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol

import com.google.gson.JsonObject
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageServiceBase
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.TsServer
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.QuickInfoCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptDefinitionAndBoundSpanCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceInitialStateObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDefinitionAndBoundSpanResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class TypeScriptServiceEntryScriptTest {
  /**
   * The node service protocol as a language service subclasses it: the TypeScript initial state, the machine's node; tsserver's
   * events are not answers (the TypeScript protocol hands them to the service).
   */
  private class EntryScriptProtocol(project: Project, private val state: TypeScriptServiceInitialStateObject, ready: CompletableFuture<JsonObject>)
    : JSLanguageServiceNodeStdProtocolBase(project, com.intellij.util.Consumer<JsonObject> { ready.complete(it) }) {
    // The shared state object gets the protocol's session id each time the state is created.
    override fun createState() = state.apply { sessionId = mySessionId.toString() }

    // The interpreter is looked up on the PATH, and none is found when node is missing.
    override fun getInterpreter(): NodeJsInterpreter? = NodeJsLocalInterpreterType.findNodeInPath()

    override fun processAnswer(answer: JSLanguageServiceAnswer, text: String) {
      if (answer.type != "event") super.processAnswer(answer, text)
    }
  }

  /**
   * Accepts no file and highlights nothing, so it only serves the explicit sendCommand calls
   * below.
   */
  private class Service(project: Project, private val protocol: JSLanguageServiceNodeStdProtocolBase) : JSLanguageServiceBase(project) {
    /**
     * The queue sends every command through the protocol passed to the constructor.
     */
    override fun createLanguageServiceQueue(): JSLanguageServiceQueue = JSLanguageServiceQueueImpl(myProject, protocol, null, reporter)
    override fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? = null
    override fun canHighlight(file: PsiFile) = false
    override fun isAcceptable(file: VirtualFile) = false
  }

  @Test
  @Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `the node service protocol starts tsserver through the bundled entry script and the service gets its errors, completions and quick info`(@TempDir folder: Path) {
    // runCatching turns a failure to launch node into false, which skips the test.
    assumeTrue(runCatching { ProcessBuilder("node", "--version").start().waitFor() == 0 }.getOrDefault(false), "node is not installed")
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    // Folder of the bundled service scripts; the plugin path below is its typescript/ts-plugin
    // subfolder.
    val services = JSLanguageServiceUtil.getPluginStarterDirectory()
    val file = Files.writeString(folder.resolve("a.ts"), "").toString()
    // The initial state names the TypeScript plugin, its script and the folder that holds the
    // installed tsserver.
    val state = TypeScriptServiceInitialStateObject().apply {
      pluginName = "typescript"
      pluginPath = LocalFilePath.create(File(services, "typescript/ts-plugin").path)
      serverFolderPath = LocalFilePath.create(tsserver!!.parent.toString())
    }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val ready = CompletableFuture<JsonObject>()
    val service = Service(project, EntryScriptProtocol(project, state, ready))
    try {
      // the editor's text, not the (empty) file on disk, is what the service checks
      val text = "const greeting: number = 'hello';\ngreeting.toFi"
      service.sendCommand(TypeScriptOpenEditorCommand(LocalFileSystem.getInstance().findFileByPath(file)!!, 1, text.length.toLong(),
                                                      2, text.indexOf('\n') + 1, text, null))
      // read as the service reads the diagnostics: positions from 1-based to 0-based
      val errors = service.sendCommand(SemanticDiagnosticsSyncRequest(file, null)) { _, answer: JSLanguageServiceAnswer ->
        JSLanguageServiceQueue.GSON.fromJson(answer.element["body"], Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java)
          .map { TypeScriptLanguageServiceAnnotationResult.buildAnnotation(project, file, it, null) }
          .map { listOf(it.errorCode, it.line, it.column, it.category) }
      }!!.get(60, TimeUnit.SECONDS)
      assertEquals(listOf(listOf(2322, 0, 6, "error"), listOf(2339, 1, 9, "error")), errors)
      // substring(0, 3) compares only major and minor, so any 5.0 patch release passes.
      assertEquals("5.0", ready.get()["message"].asJsonObject["version"].asString.substring(0, 3))

      // "greeting.toFi" is 13 characters, so offset 14 (1-based) is just after "toFi", the end of
      // the text.
      val location = TypeScriptCompletionsRequestArgs().apply { this.file = LocalFilePath.create(file); line = 2; offset = 14 }
      val names = service.sendCommand(TypeScriptCompletionsCommand(location)) { _, answer: JSLanguageServiceAnswer ->
        JSLanguageServiceQueue.GSON.fromJson(answer.element, TypeScriptCompletionResponse::class.java).body!!.map { it.name!! }
      }!!.get(60, TimeUnit.SECONDS)
      // Only the names starting with "toFi" are compared, and toFixed must be the only one.
      assertEquals(listOf("toFixed"), names!!.filter { it.startsWith("toFi") })

      val declaration = TypeScriptFileLocationRequestArgs().apply { this.file = LocalFilePath.create(file); line = 1; offset = 7 }
      val quickInfo = service.sendCommand(QuickInfoCommand(declaration)) { _, answer: JSLanguageServiceAnswer ->
        answer.element["body"].asJsonObject["displayString"].asString
      }!!.get(60, TimeUnit.SECONDS)
      assertEquals("const greeting: number", quickInfo)

      // the definition request as TypeScriptCompilerService sends it, awaited in slices as the navigation does
      val usage = TypeScriptFileLocationRequestArgs().apply { this.file = LocalFilePath.create(file); line = 2; offset = 1 }
      // The future is not waited on here; awaitFuture below does the waiting.
      val definitions = service.sendCommand(TypeScriptDefinitionAndBoundSpanCommand(usage)) { _, answer: JSLanguageServiceAnswer ->
        JSLanguageServiceQueue.GSON.fromJson(answer.element, TypeScriptDefinitionAndBoundSpanResponse::class.java).body!!.definitions
      }
      // single() requires exactly one definition.
      val span = JSLanguageServiceUtil.awaitFuture(definitions, 60_000, 5, null)!!.single()
      assertEquals(listOf(LocalFilePath.create(file), 1, 7), listOf(span.file, span.start!!.line, span.start!!.offset))
      // nothing is waited for once the time is up
      assertEquals(null, JSLanguageServiceUtil.awaitFuture(CompletableFuture<String>(), 0, 5, null))
    }
    finally {
      // Disposed in finally so tsserver is stopped even when an assertion fails.
      service.dispose()
    }
  }
}
