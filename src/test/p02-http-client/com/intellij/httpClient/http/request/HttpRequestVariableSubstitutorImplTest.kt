/*
 * Tests variable substitution in requests with the shared test project, a dev environment and the
 * project's global context. The request, parsed once per test instance, mixes a file variable,
 * environment variables, a dynamic call and an unknown name. The tests check which source wins and
 * what becomes of unresolved names.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.UUID

class HttpRequestVariableSubstitutorImplTest {
  private val project = HttpRequestTestFiles.project
  private val global = HttpRequestGlobalContext.getInstance(project).global
  private val environment = HttpRequestEnvironment.create("dev", mapOf("host" to "localhost:8080", "token" to "t1", "name" to "n"))
  private val substitutor = HttpRequestVariableSubstitutorImpl.create(project, environment, HttpRequestGlobalContext.getInstance(project))

  /**
   * random.integer(1, 2) can only give 1 because the upper bound is excluded, which keeps the
   * expected query exact.
   */
  private val request = HttpRequestTestFiles.parse("""
    @base = {{host}}/api
    GET http://{{base}}/users?token={{token}}&id={{${'$'}random.integer(1, 2)}}
    X-Auth: Bearer {{token}}
    X-Other: {{unknown}}
  """.trimIndent()).requestBlocks.single().request!!

  /**
   * Globals live on the shared project, so they are cleared after each test so they don't leak
   * into the next.
   */
  @AfterEach
  fun clearGlobals() = global.clearAll()

  // A request's {{variables}} are filled from file variables and the chosen environment.
  @Test
  fun `variables come from the file and the environment`() {
    assertEquals("localhost:8080/api", request.getHttpHost(substitutor))
    assertEquals(listOf("token" to "t1", "id" to "1"),
                 request.requestTarget!!.query!!.queryParameterList.map { it.getKey(substitutor) to it.getValue(substitutor) })
    assertEquals("Bearer t1", request.getHeaderField("X-Auth")!!.getValue(substitutor))
    assertEquals("n", substitutor.getVariableValue("name", "{{name}}", project, null))
    UUID.fromString(substitutor.getVariableValue("\$uuid", null, project, null))
    assertEquals("3", substitutor.getVariableValue("\$random.integer(3, 4)", null, project, null))
  }

  @Test
  fun `script variables come first, unknown ones stay or fail`() {
    // A global value outranks the environment's t1, and a value set through the update-aware
    // substitutor outranks the global g.
    global.set("token", "g")
    assertEquals("Bearer g", request.getHeaderField("X-Auth")!!.getValue(substitutor))
    val updated = substitutor.updateAware()
    updated.updater.setVariables(mapOf("token" to "s"))
    assertEquals("Bearer s", request.getHeaderField("X-Auth")!!.getValue(updated.substitutor))

    // By default an unresolved name stays as written, or returns the fallback text given; the
    // invalid-variable-aware substitutor throws instead.
    assertEquals("{{unknown}}", request.getHeaderField("X-Other")!!.getValue(substitutor))
    assertEquals("{{missing}}", substitutor.getVariableValue("missing", "{{missing}}", project, null))
    assertThrows<HttpRequestVariableSubstitutor.InvalidVariableException> {
      request.getHeaderField("X-Other")!!.getValue(substitutor.invalidVariablesAware(true))
    }
  }

  @Test
  fun `file variables override the environment, the first declaration wins, cycles stay unresolved`() {
    val request = HttpRequestTestFiles.parse("""
      @token = file
      @token = second
      @loop = x{{loop}}
      GET http://localhost/{{loop}}
      X-Auth: {{token}}
    """.trimIndent()).requestBlocks.single().request!!
    // The first @token declaration beats both the later one and the environment's t1; the
    // self-referencing loop is left unexpanded.
    assertEquals("file", request.getHeaderField("X-Auth")!!.getValue(substitutor))
    assertEquals("x{{loop}}", request.requestTarget!!.getHttpPath(substitutor))
  }
}
