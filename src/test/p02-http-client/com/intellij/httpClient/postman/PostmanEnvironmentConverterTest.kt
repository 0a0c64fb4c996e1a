/*
 * Tests merging collection variables, collection auth and an exported environment file into the
 * public and private environment files. convertEnvironment takes the project, the collection
 * environment, an optional environment file and optional existing files. It returns the
 * environment name and a result for each side. A side's file is the existing one passed in, or
 * null when none was given. The tests read the produced text back as JSON trees.
 */
package com.intellij.httpClient.postman

import com.fasterxml.jackson.core.JsonProcessingException
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.postman.converter.PostmanEnvironmentConverter
import com.intellij.httpClient.postman.converter.action.HttpEnvironmentFiles
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpAuthEnv
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpPostmanCollectionEnv
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PostmanEnvironmentConverterTest {
  private val project = HttpRequestTestFiles.project

  // The collection's variables and auth, and a Postman environment, become HTTP client environment files.
  @Test
  fun `environment files are written, secrets apart, other environments kept`() {
    val collectionEnv = HttpPostmanCollectionEnv("Shop", listOf(HttpEnvItem("id_1", "7")), listOf(
      HttpAuthEnv("token", listOf(HttpEnvItem("Type", "OAuth2"), HttpEnvItem("Client Secret", "{{clientSecret}}"),
                                  HttpEnvItem("clientSecret", "s3cr3t", true)))))
    val postmanEnv = LightVirtualFile("local.postman_environment.json", """
      {"name": "local", "values": [
        {"key": "host", "value": "localhost", "enabled": true},
        {"key": "password", "value": "pw", "type": "secret", "enabled": true},
        {"key": "off", "value": "x", "enabled": false}]}
    """.trimIndent())
    val existingPublic = LightVirtualFile("http-client.env.json", """{"dev": {"host": "dev.local"}}""")

    // The expected environment name is the environment file's name field, local, not the
    // collection's name.
    val result = PostmanEnvironmentConverter().convertEnvironment(project, collectionEnv, postmanEnv, HttpEnvironmentFiles(existingPublic, null))!!
    assertEquals("local", result.environmentName)
    val public = postmanMapper.readTree(result.publicHttpEnvResult!!.text)
    assertEquals("dev.local", public["dev"]["host"].textValue())
    assertEquals("7", public["local"]["id_1"].textValue())
    assertEquals("localhost", public["local"]["host"].textValue())
    // Values marked enabled false are left out of the public file.
    assertNull(public["local"]["off"])
    // Auth settings nest under Security, Auth and the auth's name, where the secret is only
    // referenced by variable.
    assertEquals("{{clientSecret}}", public["local"]["Security"]["Auth"]["token"]["Client Secret"].textValue())
    assertEquals(existingPublic, result.publicHttpEnvResult!!.file)

    val private = postmanMapper.readTree(result.privateHttpEnvResult!!.text)
    // The item flagged true and the value of type secret both land in the private file, not the
    // public one.
    assertEquals("s3cr3t", private["local"]["clientSecret"].textValue())
    assertEquals("pw", private["local"]["password"].textValue())
    assertNull(result.privateHttpEnvResult!!.file)
  }

  @Test
  fun `an environment file that cannot be read is not replaced`() {
    val broken = LightVirtualFile("http-client.env.json", """{"dev": {"host": "dev.local",}""")
    // Malformed existing JSON makes the call throw instead of replacing that file's content.
    assertThrows<JsonProcessingException> {
      PostmanEnvironmentConverter().convertEnvironment(project, HttpPostmanCollectionEnv("Shop", listOf(HttpEnvItem("id_1", "7")), emptyList()),
                                                       null, HttpEnvironmentFiles(broken, null))
    }
  }

  @Test
  fun `nothing to write gives no files`() {
    val result = PostmanEnvironmentConverter().convertEnvironment(project, HttpPostmanCollectionEnv("Shop", emptyList(), emptyList()), null, null)!!
    assertNull(result.publicHttpEnvResult)
    assertNull(result.privateHttpEnvResult)
    // With no collection environment and no environment file the result is null, while an empty
    // collection environment gives a result with neither file.
    assertNull(PostmanEnvironmentConverter().convertEnvironment(project, null, null, null))
  }
}
