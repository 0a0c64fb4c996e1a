/*
 * Tests JSLanguageServiceBase against a small JSON-lines protocol over a node process.
 * NodeLinesProtocol starts node with a script, waits for a "ready" line, writes each command as
 * one JSON line with a rising seq and hands each JSON answer line to the consumer stored under
 * that seq. Service plugs this protocol into a JSLanguageServiceQueueImpl and turns highlighting
 * off. The first two tests are skipped when node is missing: one checks that answers come back
 * through the processors, the other that a script exiting at once fails its commands and records
 * why. The third drives JSLanguageServiceNodeStdProtocolBase directly with a shell script whose
 * start answer is empty.
 */
package com.intellij.lang.javascript.service

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswerConsumer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceInitialState
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class JSLanguageServiceBaseTest {
  /** JSON lines over a node process's stdio: "ready" once started, then one answer line per command, matched by seq. */
  private class NodeLinesProtocol(private val script: Path) : JSLanguageServiceProtocol {
    /**
     * Keyed by seq; an entry is removed when its answer arrives or its command is cancelled, so
     * each consumer is called at most once.
     */
    private val callbacks = ConcurrentHashMap<Int, JSLanguageServiceAnswerConsumer>()
    /**
     * incrementAndGet makes the first seq 1.
     */
    private val seq = AtomicInteger()
    /**
     * Assigned in awaitReadyNotification; sendCommand before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var process: ProcessHandler

    /**
     * Only creates the handler; output is not read until startNotify further down.
     */
    override fun connect(): ProcessHandler = OSProcessHandler(GeneralCommandLine("node", script.toString()))

    override fun awaitReadyNotification(process: ProcessHandler): Boolean {
      this.process = process
      val ready = CompletableFuture<Boolean>()
      // The listener is attached before startNotify so an early "ready" line is not missed.
      process.addProcessListener(object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          val text = event.text.trim()
          // Other output types, such as stderr, are ignored.
          if (outputType != ProcessOutputTypes.STDOUT) return
          if (text == "ready") ready.complete(true)
          else if (text.startsWith("{")) JSLanguageServiceAnswer(text).let { answer -> callbacks.remove(answer.seq)?.consume(answer) }
        }

        // A process ending before "ready" makes the start fail; completing after true has no
        // effect.
        override fun processTerminated(event: ProcessEvent) {
          ready.complete(false)
        }
      })
      process.startNotify()
      // Throws a TimeoutException if neither "ready" nor termination comes within 30 seconds.
      return ready.get(30, TimeUnit.SECONDS)
    }

    override fun getInitializeError(): String? = null

    override fun sendCommand(command: JSLanguageServiceCommand, data: JSLanguageServiceObject, resultConsumer: JSLanguageServiceAnswerConsumer?): Any {
      val id = seq.incrementAndGet()
      // Without a consumer no entry is stored, so the answer line for that seq is dropped.
      if (resultConsumer != null) callbacks[id] = resultConsumer
      val input = process.processInput!!
      // Upper("flow") as the first command writes
      // {"seq":1,"command":"upper","arguments":{"text":"flow"}}, and the script echoes the seq
      // back as request_seq.
      input.write((gson.toJson(mapOf("seq" to id, "command" to command.command, "arguments" to data)) + "\n").toByteArray())
      // Flushing makes the line reach node's readline at once instead of sitting in the buffer.
      input.flush()
      // The seq is the token that cancelCommand later uses to drop the stored consumer.
      return id
    }

    override fun cancelCommand(cancellationToken: Any?) {
      callbacks.remove(cancellationToken)
    }

    override fun getGson(): Gson = JSLanguageServiceQueue.GSON
  }

  private class Service(project: Project, private val protocol: JSLanguageServiceProtocol) : JSLanguageServiceBase(project) {
    override fun createLanguageServiceQueue(): JSLanguageServiceQueue = JSLanguageServiceQueueImpl(myProject, protocol, null, reporter)
    /**
     * Returning null and false keeps this service out of highlighting; only commands are tested.
     */
    override fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? = null
    override fun canHighlight(file: PsiFile) = false
    override fun isAcceptable(file: VirtualFile) = false
  }

  /**
   * The command is its own argument object, so its text field is what the script reads as
   * arguments.text.
   */
  private class Upper(val text: String) : JSLanguageServiceSimpleCommand, JSLanguageServiceObject {
    override fun getCommand() = "upper"
    override fun toSerializableObject(): JSLanguageServiceObject = this
  }

  /**
   * runCatching turns the failure to start a missing executable into false.
   */
  private fun node(): Boolean = runCatching { ProcessBuilder("node", "--version").start().waitFor() == 0 }.getOrDefault(false)

  private fun service(folder: Path, script: String): Service {
    val file = Files.writeString(folder.resolve("service.js"), script)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    return Service(project, NodeLinesProtocol(file))
  }

  @Test
  fun `a command is sent to the node service and its answer comes back through the processor`(@TempDir folder: Path) {
    assumeTrue(node(), "node is not installed")
    val service = service(folder, """
      require('readline').createInterface({input: process.stdin}).on('line', line => {
        const request = JSON.parse(line);
        console.log(JSON.stringify({request_seq: request.seq, body: request.command + ':' + request.arguments.text.toUpperCase()}));
      });
      console.log('ready');
    """.trimIndent())
    try {
      val answer = service.sendCommand(Upper("flow")) { _, answer: JSLanguageServiceAnswer -> answer.element["body"].asString }
      assertEquals("upper:FLOW", answer!!.get(30, TimeUnit.SECONDS))
      // The second command gets seq 2, so its answer must be routed by seq and not by arrival.
      assertEquals("upper:JS", service.sendCommand(Upper("js")) { _, answer: JSLanguageServiceAnswer -> answer.element["body"].asString }!!.get(10, TimeUnit.SECONDS))
    }
    finally {
      service.dispose()
    }
  }

  @Test
  fun `a service that never says it is ready fails its commands and tells why`(@TempDir folder: Path) {
    assumeTrue(node(), "node is not installed")
    // Exits with code 3 without printing "ready", so the start ends through processTerminated.
    val service = service(folder, "process.exit(3);")
    try {
      val answer = service.sendCommand(Upper("x")) { _, answer: JSLanguageServiceAnswer -> answer.element }
      val error = assertThrows<ExecutionException> { answer!!.get(20, TimeUnit.SECONDS) }
      // The cause must be exactly IllegalStateException, not a subclass.
      assertEquals(IllegalStateException::class.java, error.cause!!.javaClass)
      assertEquals(JavaScriptBundle.message("javascript.language.service.start.timeout"), service.serviceCreationError)
    }
    finally {
      service.dispose()
    }
  }

  /**
   * Runs the test in its own thread and fails it if the start hangs past 30 seconds.
   */
  @Test
  @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `a start answer without success ends the start at once with its error`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The subclass exposes the protected mySessionId so the shell script can print it.
    val protocol = object : JSLanguageServiceNodeStdProtocolBase(project, com.intellij.util.Consumer<JsonObject> {}) {
      val session = mySessionId
      override fun createState() = JSLanguageServiceInitialState()
    }
    // The script prints "<session> ready", reads one line, answers "{}" and then sleeps, so the
    // process stays alive and the false result comes from the answer rather than from termination.
    val process = OSProcessHandler(GeneralCommandLine("sh", "-c", "echo '${protocol.session} ready'; read state; echo '{}'; sleep 60"))
    assertEquals(false, protocol.awaitReadyNotification(process))
    assertEquals(JavaScriptBundle.message("cannot.parse.service.initialization.answer.0", "{}"), protocol.initializeError)
  }
}
