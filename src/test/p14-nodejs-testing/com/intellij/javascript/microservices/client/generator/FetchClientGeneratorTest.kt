/*
 * Drives the registered fetch client generator with OpenAPI models built in code and checks the
 * generated JavaScript text: function names and parameters, URL templates, headers, cookies and
 * bodies. `generate` wraps the given paths in a specification whose components hold the shared
 * `user` schema as "User", and returns the preview text. `nodeAccepts` then has node parse that
 * text; when node cannot be started, the test is skipped instead of failed.
 */
package com.intellij.javascript.microservices.client.generator

import com.intellij.microservices.client.generator.ClientGenerator
import com.intellij.microservices.client.generator.ClientGeneratorSetting
import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasHttpMethod
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameter
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasProperty
import com.intellij.microservices.oas.OasRequestBody
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class FetchClientGeneratorTest {
  /**
   * Holds one property with a hyphenated name; the first test expects "first-name" to reach the
   * generated code as the parameter `firstname`.
   */
  private val user = OasSchema(OasSchemaType.OBJECT, properties = listOf(OasProperty("first-name", OasSchema(OasSchemaType.STRING))))

  private fun generate(project: Project, vararg paths: OasEndpointPath): String {
    // `single()` fails the test unless exactly one generator of this class is registered.
    val generator = ExtensionPointName<ClientGenerator>("com.intellij.microservices.clientGenerator").extensionList
      .filterIsInstance<FetchClientGenerator>().single()
    val spec = OpenApiSpecification(paths.toList(), OasComponents(mapOf("User" to user)))
    val file = generator.generateClientPreview(project, spec, ClientGeneratorSetting())
    // The preview file always has this name, whatever the specification holds.
    assertEquals("client-preview.js", file.name)
    return String(file.contentsToByteArray())
  }

  private fun nodeAccepts(dir: Path, code: String): Boolean {
    // A start failure, for example when no node executable is found, leaves `node` null and turns
    // into a failed assumption below.
    val node = try {
      ProcessBuilder("node", "--version").start().apply { waitFor(10, TimeUnit.SECONDS) }
    }
    catch (e: Exception) {
      null
    }
    assumeTrue(node != null && node.exitValue() == 0, "node is not installed")
    val js = Files.writeString(dir.resolve("client.js"), code)
    // `--check` only parses the file without running it; stderr is merged into stdout.
    val check = ProcessBuilder("node", "--check", js.toString()).redirectErrorStream(true).start()
    // The check must end within 30 seconds before its exit code is read; exit code 0 means node
    // parsed the code.
    assertTrue(check.waitFor(30, TimeUnit.SECONDS))
    return check.exitValue() == 0
  }

  @Test
  fun `an OpenAPI document becomes a fetch client that node accepts`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // One path with two operations: `getUser` has a path, a query and a header parameter, and
    // `saveUser` has a JSON body that refers to the "User" component.
    val code = generate(project,
                        OasEndpointPath("/users/{user-id}", operations = listOf(
                          OasOperation(OasHttpMethod.GET, "getUser", listOf(OasParameter("user-id", OasParameterIn.PATH),
                                                                            OasParameter("page", OasParameterIn.QUERY),
                                                                            OasParameter("X-Trace", OasParameterIn.HEADER))),
                          OasOperation(OasHttpMethod.PUT, "saveUser",
                                       requestBody = OasRequestBody(mapOf("application/json" to OasSchema(reference = "#/components/schemas/User")))))))
    // Hyphens are dropped from parameter names: "user-id" becomes `userid` and "X-Trace" becomes
    // `XTrace`, in the order the parameters are declared.
    assertTrue(code.contains("async function getUser(userid, page, XTrace)"), code)
    assertTrue(code.contains("fetch(`http://localhost/users/\${userid}?page=\${encodeURIComponent(page)}`"), code)
    assertTrue(code.contains("'X-Trace': XTrace"), code)
    // The body's parameters come from the properties of the schema that the reference resolves to
    // in the components.
    assertTrue(code.contains("async function saveUser(firstname)"), code)
    assertTrue(code.contains("'Content-Type': 'application/json'"), code)
    assertTrue(code.contains("body: JSON.stringify(body)"), code)
    assertTrue(nodeAccepts(dir, code), code)
  }

  @Test
  fun `cookie parameters send their values in the Cookie header`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val code = generate(project, OasEndpointPath("/cart", operations = listOf(
      OasOperation(OasHttpMethod.GET, "getCart", listOf(OasParameter("session", OasParameterIn.COOKIE), OasParameter("lang", OasParameterIn.COOKIE))))))
    // Both cookie parameters share one Cookie header as `name=value` pairs joined by ';'.
    assertTrue(code.contains("'Cookie': `session=\${session};lang=\${lang}`"), code)
    assertTrue(nodeAccepts(dir, code), code)
  }

  @Test
  fun `repeated names are numbered and a body needs exactly one resolvable content type`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val twoTypes = OasRequestBody(mapOf("application/json" to user, "text/plain" to OasSchema(OasSchemaType.STRING)))
    val unresolved = OasRequestBody(mapOf("text/plain" to OasSchema(reference = "#/components/schemas/Missing")))
    // Three POST operations without names, one with two content types, one whose schema reference
    // doesn't resolve, and one without a body.
    val code = generate(project, OasEndpointPath("/a", operations = listOf(
      OasOperation(OasHttpMethod.POST, requestBody = twoTypes),
      OasOperation(OasHttpMethod.POST, requestBody = unresolved),
      OasOperation(OasHttpMethod.POST))))
    // Unnamed operations are named after their method, and repeats get a number starting at 1, in
    // declaration order.
    assertTrue(code.contains("async function postRequest()"), code)
    assertTrue(code.contains("async function postRequest1()"), code)
    assertTrue(code.contains("async function postRequest2()"), code)
    // two content types: neither a Content-Type nor a body; an unresolved schema: the header but no body
    assertEquals(1, Regex("Content-Type").findAll(code).count(), code)
    // The single Content-Type comes from the operation with the unresolved text/plain schema.
    assertTrue(code.contains("'Content-Type': 'text/plain'"), code)
    // None of the three operations sends a body.
    assertFalse(code.contains("body:"), code)
    assertTrue(nodeAccepts(dir, code), code)
  }
}
