package com.intellij.httpClient.http.request.environment

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class EnvironmentFileModificatorTest {
  private fun modificator(folder: Path, envName: String): EnvironmentFileModificator {
    val httpFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("requests.http"), "GET {{host}}/a\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    return EnvironmentFileModificator(envName, PsiManager.getInstance(project).findFile(httpFile)!!)
  }

  private fun envJson(folder: Path, name: String) =
    ObjectMapper().readTree(FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!.text)

  // A variable added to an environment that has no file yet creates the public environment
  // file with the environment, filled from the registered "var" template (a free name, the value).
  @Test
  fun `a variable creates the environment file with the environment`(@TempDir folder: Path) {
    val modificator = modificator(folder, "dev")

    assertEquals("variable", runBlocking { modificator.addVariable(true, "localhost") })
    assertEquals(ObjectMapper().readTree("""{"dev": {"variable": "localhost"}}"""), envJson(folder, "http-client.env.json"))
    assertEquals("variable-1", runBlocking { modificator.addVariable(true, null) })
    assertEquals(ObjectMapper().readTree("""{"dev": {"variable": "localhost", "variable-1": "value"}}"""), envJson(folder, "http-client.env.json"))
  }

  // An auth configuration added to an environment of an existing file gets the Security and
  // Auth objects and the "auth" template's OAuth2 block under the given id.
  @Test
  fun `an auth configuration goes under Security Auth with the given id`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("http-client.env.json"), "{\n  \"dev\": {\n    \"host\": \"localhost\"\n  },\n  \"prod\": {}\n}")
    val modificator = modificator(folder, "prod")

    assertEquals("my-auth", runBlocking { modificator.addAuthConfig("my-auth") }?.second)
    val expected = """{"dev": {"host": "localhost"}, "prod": {"Security": {"Auth": {"my-auth": {"Type": "OAuth2",
      "Grant Type": "Authorization Code", "Client ID": "", "Redirect URL": "", "Token URL": "", "Auth URL": ""}}}}}"""
    assertEquals(ObjectMapper().readTree(expected), envJson(folder, "http-client.env.json"))
  }

  // A variable added to an environment object written without white space is separated
  // from the last property by a comma.
  @Test
  fun `a variable added to a compact environment object keeps the file valid`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("http-client.env.json"), """{"dev":{"host":"localhost","port":"80"}}""")
    val modificator = modificator(folder, "dev")
    val envObject = JsonUtil.getTopLevelObject(modificator.getEnvFile()!!)!!.findProperty("dev")!!.value as JsonObject

    WriteCommandAction.writeCommandAction(modificator.file.project).run<Throwable> {
      val generator = JsonElementGenerator(modificator.file.project)
      addPropertyToObject(generator, envObject, generator.createProperty("token", "\"value\""))
    }
    assertEquals(ObjectMapper().readTree("""{"dev": {"host": "localhost", "port": "80", "token": "value"}}"""), envJson(folder, "http-client.env.json"))
  }
}
