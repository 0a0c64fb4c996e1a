package com.intellij.httpClient.actions.environment

import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestNewEnvironmentFileActionTest {
  @TempDir
  lateinit var folder: Path

  // Environments: the registered "Add Environment File" action of the .http editor's
  // toolbar creates the public environment file beside the request file; one already there is
  // left as it is.
  @Test
  fun `the action creates the environment file once`() {
    Files.writeString(folder.resolve("api.http"), "GET http://{{host}}/a\n")
    assertEquals(0, Launcher.run(arrayOf(folder.toString(), "HTTPClientNewEnvironmentFile", "api.http")) {}.exitCode)
    val envFile = folder.resolve("http-client.env.json")
    assertEquals("{\n  \"dev\": {\n    \"name\": \"value\"\n  }\n}\n", Files.readString(envFile))

    Files.writeString(envFile, "{\"prod\": {}}")
    assertEquals(0, Launcher.run(arrayOf(folder.toString(), "HTTPClientNewEnvironmentFile", "api.http")) {}.exitCode)
    assertEquals("{\"prod\": {}}", Files.readString(envFile))
  }
}
