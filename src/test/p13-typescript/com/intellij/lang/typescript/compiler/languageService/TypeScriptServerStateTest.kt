/*
 * Connects a real tsserver to the JavaScript language service base through a test Protocol and
 * Service, and checks what TypeScriptServerState and the queue keep.
 * Service.createLanguageServiceQueue builds the state and hands it both to the protocol and to the
 * queue. Protocol then sends tsserver events to that state. The test reads fixable error codes
 * into the state and checks that diagnostics are cached until resetCaches. It finally applies a
 * spelling fix from TypeScriptLanguageServiceFixSet and reads back the document text.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.JsonObject
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSAnnotationErrorsFilter
import com.intellij.lang.javascript.service.JSLanguageServiceBase
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommandProcessor
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptLanguageServiceFixSet
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.GetCodeFixesRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceInitialStateObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class TypeScriptServerStateTest {
  /** The node service protocol as the TypeScript service starts it: tsserver's events go to the server state. */
  private class Protocol(project: Project, private val initial: TypeScriptServiceInitialStateObject)
    : JSLanguageServiceNodeStdProtocolBase(project, com.intellij.util.Consumer<JsonObject> {}) {
    // This is set by Service.createLanguageServiceQueue. If an event arrived before that, reading
    // it would throw, because the property is lateinit.
    lateinit var state: TypeScriptServerState

    // The start state is the object passed to the constructor, stamped with this protocol's
    // session id.
    override fun createState() = initial.apply { sessionId = mySessionId.toString() }

    // Node is looked up on PATH, and the result is null when none is found.
    override fun getInterpreter(): NodeJsInterpreter? = NodeJsLocalInterpreterType.findNodeInPath()

    override fun processAnswer(answer: JSLanguageServiceAnswer, text: String) {
      // Only answers of type "event" go to the server state. Responses take the base protocol's
      // path.
      if (answer.type == "event") state.processEvent(answer) else super.processAnswer(answer, text)
    }
  }

  private class Service(project: Project, private val protocol: Protocol) : JSLanguageServiceBase(project) {
    override fun createLanguageServiceQueue(): JSLanguageServiceQueue {
      // The state is built with the same protocol and reporter as the queue, and its errors filter
      // keeps all errors.
      protocol.state = TypeScriptServerState(myProject, TypeScriptLanguageServiceCache(myProject), protocol, reporter,
                                             JSAnnotationErrorsFilter.KEEP_ALL, "tsserver")
      // The queue receives the state created just above, so the queue and protocol.state refer to
      // the same object.
      return TypeScriptLanguageServiceQueueImpl(myProject, protocol, null, reporter, TypeScriptLanguageServiceCache(myProject), protocol.state)
    }

    /**
     * This is made public so the test can reach the queue. The cast matches the type built in
     * createLanguageServiceQueue.
     */
    public override fun getProcess(): TypeScriptLanguageServiceQueueImpl? = super.getProcess() as TypeScriptLanguageServiceQueueImpl?
    override fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? = null
    override fun canHighlight(file: PsiFile) = false
    /**
     * The service accepts no files and highlights nothing on its own. The test drives the queue
     * directly.
     */
    override fun isAcceptable(file: VirtualFile) = false
  }

  @Test
  @Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `the service queue keeps tsserver's fixable codes and diagnostics, and a fix of the service edits the file`(@TempDir folder: Path) {
    assumeTrue(runCatching { ProcessBuilder("node", "--version").start().waitFor() == 0 }.getOrDefault(false), "node is not installed")
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    // a.toFixd is misspelled, and the test expects tsserver's error code 2551 for it.
    val text = "let a = 1;\na.toFixd();\n"
    val path = Files.writeString(folder.resolve("a.ts"), text).toString()
    val initial = TypeScriptServiceInitialStateObject().apply {
      pluginName = "typescript"
      // The plugin comes from the plugin starter directory. The server folder is the lib folder of
      // the npm-installed tsserver.js.
      pluginPath = LocalFilePath.create(File(JSLanguageServiceUtil.getPluginStarterDirectory(), "typescript/ts-plugin").path)
      serverFolderPath = LocalFilePath.create(tsserver!!.parent.toString())
    }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val service = Service(project, Protocol(project, initial))
    try {
      val queue = service.process!!
      val state = queue.serverState
      val file = LocalFileSystem.getInstance().findFileByPath(path)!!
      // The file is opened in the server without waiting for an answer, before any request is made
      // about it.
      queue.executeNoBlocking(TypeScriptOpenEditorCommand(file, 1, text.length.toLong(), 3, text.length, text, null), null)
      // The answer body is a JSON array of error codes as strings, gathered into a set.
      val codes = queue.execute(GetCodeFixesRequest()) { _, answer -> answer.element["body"].asJsonArray.map { it.asString }.toSet() }!!
      state.setErrorCodes(codes.get(60, TimeUnit.SECONDS)!!)
      // The codes are kept as strings, so the check looks for "2551" rather than the number.
      assertTrue("2551" in state.myErrorCodeFixes)

      // diagnostics are cacheable: an equal request is answered from the cache until a change is sent
      val fromCache = mutableListOf<Boolean>()
      // The processor records, for each call, whether the result came from a server answer (false)
      // or from the cache (true).
      val processor = object : JSLanguageServiceCacheableCommandProcessor<List<JSAnnotationError>> {
        override fun process(command: JSLanguageServiceCacheableCommand, data: JSLanguageServiceObject, answer: JSLanguageServiceAnswer) =
          JSLanguageServiceQueue.GSON.fromJson(answer.element["body"], Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java)
            .map { TypeScriptLanguageServiceAnnotationResult.buildAnnotation(project, path, it, null) as JSAnnotationError }
            .also { fromCache += false }

        override fun processFromCache(command: JSLanguageServiceCacheableCommand, result: List<JSAnnotationError>) = result.also { fromCache += true }
      }
      // The first request is answered by the server.
      val errors = queue.executeWithCache(SemanticDiagnosticsSyncRequest(path, null), processor)!!.get(60, TimeUnit.SECONDS)!!
      // An equal request is served from the cache and gives an equal list.
      assertEquals(errors, queue.executeWithCache(SemanticDiagnosticsSyncRequest(path, null), processor)!!.get(60, TimeUnit.SECONDS))
      queue.resetCaches()
      queue.executeWithCache(SemanticDiagnosticsSyncRequest(path, null), processor)!!.get(60, TimeUnit.SECONDS)
      // Trace of the three calls: server (false), then cache (true), then server again after
      // resetCaches (false).
      assertEquals(listOf(false, true, false), fromCache)

      // The only diagnostic is the misspelled call.
      val error = errors.single() as TypeScriptLanguageServiceAnnotationResult
      assertEquals(2551, error.errorCode)
      // The fix set is computed from this service's file command cache for the one error.
      val fixes = TypeScriptLanguageServiceFixSet(project, JSLanguageServiceFileCommandCache(service), file, error, null).fixes
      val fix = fixes.single { it.text == "Change spelling to 'toFixed'" }
      // The fix runs with no editor or file. Its effect is checked in the document for the file.
      fix.invoke(project, null, null)
      assertEquals("let a = 1;\na.toFixed();\n", FileDocumentManager.getInstance().getDocument(file)!!.text)
    }
    finally {
      // This runs even when an assertion above fails.
      service.dispose()
    }
  }
}
