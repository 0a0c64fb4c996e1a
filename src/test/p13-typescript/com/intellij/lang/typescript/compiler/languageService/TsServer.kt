package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.jupiter.api.Assumptions.assumeTrue
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * A real tsserver for tests: TypeScript is installed from npm into a temp folder once; the test is skipped when node,
 * npm or the install is not available. Answers are read in the server's Content-Length framing.
 */
class TsServer private constructor(tsserver: Path) : AutoCloseable {
  private val process = ProcessBuilder("node", tsserver.toString(), "--disableAutomaticTypingAcquisition")
    .redirectError(ProcessBuilder.Redirect.DISCARD).start()
  private val input = BufferedInputStream(process.inputStream)
  private var seq = 0

  /** Sends a request that has no answer (open, close, change). */
  fun send(command: String, arguments: JsonObject?): Int {
    val mySeq = ++seq
    val request = JsonObject().apply {
      addProperty("seq", mySeq)
      addProperty("type", "request")
      addProperty("command", command)
      if (arguments != null) add("arguments", arguments)
    }
    process.outputStream.write((request.toString() + "\n").toByteArray())
    process.outputStream.flush()
    return mySeq
  }

  fun request(command: String, arguments: JsonObject?): JsonObject {
    val mySeq = send(command, arguments)
    while (true) {
      val message = readMessage()
      if (message["type"].asString == "response" && message["request_seq"].asInt == mySeq) return message
    }
  }

  private fun readMessage(): JsonObject {
    var length = -1
    while (true) {
      val line = readLine()
      if (line.startsWith("Content-Length:")) length = line.substringAfter(':').trim().toInt()
      else if (line.isEmpty() && length >= 0) break
    }
    val body = input.readNBytes(length)
    return JsonParser.parseString(String(body)).asJsonObject
  }

  private fun readLine(): String {
    val bytes = ByteArrayOutputStream()
    while (true) {
      val b = input.read()
      check(b >= 0) { "tsserver closed its output" }
      if (b == '\n'.code) break
      if (b != '\r'.code) bytes.write(b)
    }
    return bytes.toString()
  }

  override fun close() {
    process.destroy()
    process.waitFor(5, TimeUnit.SECONDS)
  }

  companion object {
    /** tsserver.js of the typescript package installed for the tests, or null when npm could not install it. */
    val installed: Path? by lazy {
      runCatching {
        val folder = Files.createTempDirectory("p13-typescript")
        Runtime.getRuntime().addShutdownHook(Thread { folder.toFile().deleteRecursively() })
        val npm = ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--silent", "typescript@5.0")
          .directory(folder.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        npm.waitFor(180, TimeUnit.SECONDS)
        folder.resolve("node_modules/typescript/lib/tsserver.js").takeIf { Files.isRegularFile(it) }
      }.getOrNull()
    }

    fun start(): TsServer {
      val node = runCatching { ProcessBuilder("node", "--version").start().waitFor() == 0 }.getOrDefault(false)
      assumeTrue(node, "node is not installed")
      val tsserver = installed
      assumeTrue(tsserver != null, "typescript could not be installed from npm")
      return TsServer(tsserver!!)
    }
  }
}
