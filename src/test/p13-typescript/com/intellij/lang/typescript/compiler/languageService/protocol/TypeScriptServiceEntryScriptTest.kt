package com.intellij.lang.typescript.compiler.languageService.protocol

import com.google.gson.JsonParser
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageServiceBase
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswerConsumer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.TsServer
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.QuickInfoCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptDefinitionAndBoundSpanCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceInitialStateObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDefinitionAndBoundSpanResponse
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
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
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class TypeScriptServiceEntryScriptTest {
  /**
   * The handshake of JSLanguageServiceNodeStdProtocolBase, which waits for the node target run: the bundled entry script
   * says "<session> ready", gets the initial state and answers it; then requests and answers go one JSON object a line.
   */
  private class EntryScriptProtocol(private val state: TypeScriptServiceInitialStateObject, private val arguments: List<String>)
    : JSLanguageServiceProtocol {
    private val callbacks = ConcurrentHashMap<Int, JSLanguageServiceAnswerConsumer>()
    private val seq = AtomicInteger()
    private lateinit var process: ProcessHandler
    val readyMessage = CompletableFuture<String>()

    override fun connect(): ProcessHandler =
      OSProcessHandler(GeneralCommandLine(listOf("node", File(state.pluginPath!!.path).parent + "/../js-language-service.js",
                                                 "-id=${state.sessionId}") + arguments))

    override fun awaitReadyNotification(process: ProcessHandler): Boolean {
      this.process = process
      process.addProcessListener(object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          val text = event.text.trim()
          if (outputType != ProcessOutputTypes.STDOUT) return
          if (text == "${state.sessionId} ready") writeln(gson.toJson(state))
          else if (!readyMessage.isDone) readyMessage.complete(text)
          else if (text.startsWith("{")) JSLanguageServiceAnswer(text).takeIf { it.type != "event" }?.let { callbacks.remove(it.seq)?.consume(it) }
        }

        override fun processTerminated(event: ProcessEvent) {
          readyMessage.complete("{}")
        }
      })
      process.startNotify()
      return JsonParser.parseString(readyMessage.get(30, TimeUnit.SECONDS)).asJsonObject["success"]?.asBoolean == true
    }

    private fun writeln(text: String) {
      process.processInput!!.apply { write((text + "\n").toByteArray()); flush() }
    }

    override fun getInitializeError(): String? = null

    override fun sendCommand(command: JSLanguageServiceCommand, data: JSLanguageServiceObject, resultConsumer: JSLanguageServiceAnswerConsumer?): Any {
      val id = seq.incrementAndGet()
      if (resultConsumer != null) callbacks[id] = resultConsumer
      writeln(gson.toJson(mapOf("seq" to id, "command" to command.command, "arguments" to data)))
      return id
    }

    override fun cancelCommand(cancellationToken: Any?) {
      callbacks.remove(cancellationToken)
    }

    override fun getGson() = JSLanguageServiceQueue.GSON
  }

  private class Service(project: Project, private val protocol: JSLanguageServiceProtocol) : JSLanguageServiceBase(project) {
    override fun createLanguageServiceQueue(): JSLanguageServiceQueue = JSLanguageServiceQueueImpl(myProject, protocol, null, reporter)
    override fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? = null
    override fun canHighlight(file: PsiFile) = false
    override fun isAcceptable(file: VirtualFile) = false
  }

  @Test
  @Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `the bundled entry script starts tsserver and the service's requests get its errors, completions and quick info`(@TempDir folder: Path) {
    assumeTrue(runCatching { ProcessBuilder("node", "--version").start().waitFor() == 0 }.getOrDefault(false), "node is not installed")
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    val services = File(javaClass.classLoader.getResource("jsLanguageServicesImpl/js-language-service.js")!!.toURI()).parentFile
    val file = Files.writeString(folder.resolve("a.ts"), "const greeting: number = 'hello';\ngreeting.toFi").toString()
    val state = TypeScriptServiceInitialStateObject().apply {
      pluginName = "typescript"
      pluginPath = LocalFilePath.create(File(services, "typescript/ts-plugin").path)
      sessionId = System.currentTimeMillis().toString()
      serverFolderPath = LocalFilePath.create(tsserver!!.parent.toString())
    }
    val protocol = EntryScriptProtocol(state, listOf("--globalPlugins", "tsc-ide-plugin", "--pluginProbeLocations", "$services/typescript"))
    val service = Service(Launcher.run(arrayOf(folder.toString())) {}.project!!, protocol)
    try {
      service.sendCommand(TypeScriptCommandWithArguments("open", TypeScriptFileWithConfigArgs(file)))
      val errors = service.sendCommand(TypeScriptCommandWithArguments("semanticDiagnosticsSync", TypeScriptFileWithConfigArgs(file))) { _, answer: JSLanguageServiceAnswer ->
        answer.element["body"].asJsonArray.map { it.asJsonObject["code"].asInt }
      }!!.get(60, TimeUnit.SECONDS)
      assertEquals(listOf(2322, 2339), errors)
      assertEquals("5.0", JsonParser.parseString(protocol.readyMessage.get()).asJsonObject["message"].asJsonObject["version"].asString.substring(0, 3))

      val location = TypeScriptFileLocationRequestArgs().apply { this.file = LocalFilePath.create(file); line = 2; offset = 14 }
      val names = service.sendCommand(TypeScriptCommandWithArguments("completionInfo", location)) { _, answer: JSLanguageServiceAnswer ->
        answer.element["body"].asJsonObject["entries"].asJsonArray.map { it.asJsonObject["name"].asString }
      }!!.get(60, TimeUnit.SECONDS)
      assertEquals(listOf("toFixed"), names!!.filter { it.startsWith("toFi") })

      val declaration = TypeScriptFileLocationRequestArgs().apply { this.file = LocalFilePath.create(file); line = 1; offset = 7 }
      val quickInfo = service.sendCommand(QuickInfoCommand(declaration)) { _, answer: JSLanguageServiceAnswer ->
        answer.element["body"].asJsonObject["displayString"].asString
      }!!.get(60, TimeUnit.SECONDS)
      assertEquals("const greeting: number", quickInfo)

      // the definition request as TypeScriptCompilerService sends it, awaited in slices as the navigation does
      val usage = TypeScriptFileLocationRequestArgs().apply { this.file = LocalFilePath.create(file); line = 2; offset = 1 }
      val definitions = service.sendCommand(TypeScriptDefinitionAndBoundSpanCommand(usage)) { _, answer: JSLanguageServiceAnswer ->
        JSLanguageServiceQueue.GSON.fromJson(answer.element, TypeScriptDefinitionAndBoundSpanResponse::class.java).body!!.definitions
      }
      val span = JSLanguageServiceUtil.awaitFuture(definitions, 60_000, 5, null)!!.single()
      assertEquals(listOf(LocalFilePath.create(file), 1, 7), listOf(span.file, span.start!!.line, span.start!!.offset))
      // nothing is waited for once the time is up
      assertEquals(null, JSLanguageServiceUtil.awaitFuture(CompletableFuture<String>(), 0, 5, null))
    }
    finally {
      service.dispose()
    }
  }
}
