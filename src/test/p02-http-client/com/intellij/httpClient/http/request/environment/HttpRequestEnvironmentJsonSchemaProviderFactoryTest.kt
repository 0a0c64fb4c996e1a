/*
 * Checks that the JSON schema provider factory registered under
 * JavaScript.JsonSchema.ProviderFactory gives a project with a request file two providers. The
 * first matches only the private environment file and the second only the public one. A plain JSON
 * file in the same folder matches neither. Both providers use embedded schemas, and Jackson reads
 * each schema's title to tell which bundled schema it carries.
 */
package com.intellij.httpClient.http.request.environment

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory
import com.jetbrains.jsonSchema.extension.SchemaType
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestEnvironmentJsonSchemaProviderFactoryTest {
  // In a project with request files, the registered schema factory gives the public and the
  // private environment file each its bundled schema, and no schema to other JSON files.
  @Test
  fun `environment files of a project with requests get their schemas`(@TempDir folder: Path) {
    // The request file is written before the project is opened, so the project already has
    // requests when the factory is asked.
    Files.writeString(folder.resolve("api.http"), "GET http://localhost/items\n")
    val files = listOf("http-client.env.json", "http-client.private.env.json", "other.json").map {
      LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve(it), "{}"))!!
    }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    val providers = ExtensionPointName<JsonSchemaProviderFactory>("JavaScript.JsonSchema.ProviderFactory").extensionList
      .filterIsInstance<HttpRequestEnvironmentJsonSchemaProviderFactory>().single().getProviders(project)

    // Each inner list is one provider and each column is one of the three files in the order
    // written, so the first provider accepts only the private file and the second only the public
    // file.
    assertEquals(listOf(listOf(false, true, false), listOf(true, false, false)), providers.map { provider -> files.map { provider.isAvailable(it) } })
    assertEquals(listOf(SchemaType.embeddedSchema, SchemaType.embeddedSchema), providers.map { it.schemaType })
    val titles = providers.map { ObjectMapper().readTree(it.schemaFile!!.inputStream).get("title").asText() }
    assertEquals(listOf("HTTP Client private environments", "HTTP Client environments"), titles)
  }
}
