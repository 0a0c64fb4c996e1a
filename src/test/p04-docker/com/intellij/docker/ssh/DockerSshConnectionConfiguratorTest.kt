/*
 * Tests the SSH Docker connection configurator against a local sshd. Before each test a saved
 * SshConfig is registered with SshConfigManager, and after it the config is removed. A
 * DockerCloudConfiguration refers to the config through the configurator id and a contributed-data
 * key holding the config's id. The main test chains a docker-java client, an HTTP relay, a shell
 * docker on the sshd PATH that pipes stdio to the relay, and the engine object. Other tests cover
 * the error paths and the editor round trip.
 */
package com.intellij.docker.ssh

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.github.dockerjava.transport.DockerHttpClient
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.utils.ExternalToolException
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.LocalSshd
import com.intellij.ssh.config.unified.SshConfigManager
import com.sun.net.httpserver.HttpServer
import dockerengine.DockerEngineStandIn
import host.Launcher
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class DockerSshConnectionConfiguratorTest {
  @TempDir
  lateinit var folder: Path

  /**
   * JUnit builds a new test instance for each test, so edits to this config stay local to one
   * test; only its registration in the manager must be undone.
   */
  private val machine = SshConfig().apply { host = "127.0.0.1"; username = "docker" }

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    SshConfigManager.getInstance(null).configs.add(machine)
  }

  @AfterEach
  fun close() {
    SshConfigManager.getInstance(null).configs.remove(machine)
  }

  private fun sshConnection(configId: String?) = DockerCloudConfiguration().apply {
    customConfiguratorId = "DockerSshConnectionConfigurator"
    // A null id leaves contributedData null, which produces the "SSH machine required" failure.
    contributedData = configId?.let { linkedMapOf("DockerSshConnectionConfigurator.SshConfigId" to it) }
  }

  @Test
  fun `an unreachable SSH machine fails the connection`() {
    // Binding to port 0 and closing at once yields a port with no listener, so the SSH attempt is
    // refused.
    machine.port = ServerSocket(0).use { it.localPort }
    machine.keyPath = folder.resolve("id_ed25519").toString()
    assertThrows<ExternalToolException> { runBlocking { sshConnection(machine.id).createConnectionConfig() } }
  }

  @Test
  fun `a saved machine's connection goes through sshd to the remote engine and lists its images`() {
    val engine = DockerEngineStandIn()
    DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine).pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    // the remote engine's API on a local port, and a remote docker whose dial-stdio relays to it
    val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      // Rebuilds each exchange as a docker-java request, keeping the raw path and query, and hands
      // it to the engine, so the relay carries the engine API unchanged.
      createContext("/") { exchange ->
        val request = DockerHttpClient.Request.builder().method(DockerHttpClient.Request.Method.valueOf(exchange.requestMethod))
          .path(exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")).body(exchange.requestBody).build()
        engine.execute(request).use { response ->
          val body = response.body.readAllBytes()
          response.headers.forEach { (name, values) -> exchange.responseHeaders[name] = values }
          // For HttpServer, -1 means no body; 0 would mean a chunked response instead.
          exchange.sendResponseHeaders(response.statusCode, if (body.isEmpty()) -1 else body.size.toLong())
          exchange.responseBody.use { it.write(body) }
        }
      }
      start()
    }
    val bin = Files.createDirectories(folder.resolve("bin"))
    // Bash opens a TCP descriptor to the relay. The socket's output is copied to stdout in the
    // background while stdin is copied into the socket, so whatever arguments arrive over SSH, the
    // session becomes a byte pipe to the engine API.
    Files.writeString(bin.resolve("docker"), "#!/bin/bash\nexec 3<>/dev/tcp/127.0.0.1/${http.address.port}\ncat <&3 & cat >&3\n").toFile().setExecutable(true)
    val home = System.getProperty("user.home")
    try {
      // The bin folder heads the sshd PATH, so the relay script runs whenever docker is invoked
      // remotely.
      LocalSshd.start("SetEnv PATH=$bin:/usr/bin:/bin\n").use { sshd ->
        // the user's known hosts know the machine
        System.setProperty("user.home", folder.toString())
        Files.createDirectories(folder.resolve(".ssh"))
        Files.copy(sshd.knownHosts, folder.resolve(".ssh/known_hosts"))
        // Port, user and key are known only once sshd has started, so the saved config is pointed
        // at them here.
        machine.apply { port = sshd.port; username = sshd.user; keyPath = sshd.clientKey.toString() }
        var tags = emptyList<String>()
        runBlocking { DockerUtils.onTemporaryAgentConnection(sshConnection(machine.id)) { agent -> tags = agent.getImages(null).flatMap { it.imageRepoTags.toList() } } }
        assertEquals(listOf("nginx:latest"), tags)
      }
    }
    finally {
      // user.home is JVM-wide; it is restored so later tests do not read the temp folder's
      // known_hosts.
      System.setProperty("user.home", home)
      http.stop(0)
    }
  }

  @Test
  fun `an SSH connection needs a saved machine with key-pair auth`() {
    val none = assertThrows<IllegalStateException> { runBlocking { sshConnection(null).createConnectionConfig() } }
    assertEquals("SSH machine required", none.message)
    // An id with no matching saved config fails with IllegalArgumentException, unlike a missing
    // id.
    assertThrows<IllegalArgumentException> { runBlocking { sshConnection("gone").createConnectionConfig() } }
    machine.authType = AuthType.PASSWORD
    val password = assertThrows<IllegalArgumentException> { runBlocking { sshConnection(machine.id).createConnectionConfig() } }
    assertEquals("Only key-pair ssh auth type is supported for docker connections.", password.message)
  }

  @Test
  fun `the chosen machine is applied to the connection and reset from it`() = runBlocking {
    val configurator = DockerConnectionConfigurator.findById("DockerSshConnectionConfigurator")!!
    val editor = configurator.createEditor()!!
    val saved = sshConnection(machine.id)
    // Resetting from a saved connection and then applying to a blank one must carry the id across,
    // and the editor must not report a change against the source.
    editor.resetFrom(saved)
    val applied = DockerCloudConfiguration()
    editor.applyTo(applied)
    assertEquals(mapOf("DockerSshConnectionConfigurator.SshConfigId" to machine.id), applied.contributedData)
    assertEquals(false, configurator.isEditorModified(editor, saved))
  }
}
