/*
 * Exercises the specification model in a temporary host project. It covers detecting a file's type
 * from its version key or a user marking, and building models of local and downloaded files. It
 * also checks reading servers into schemes, authorities and base paths, copying a JSON schema
 * position to the clipboard, and comparing two models path by path. Files are written to the temp
 * directory and refreshed into the local file system. They are then handed to type detection, to
 * SwaggerFileHelper for local files, or to RemoteSpecificationManager together with a source
 * address. Each test gets a new project in open, which close disposes.
 */
package com.intellij.swagger.core.model

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.actions.SwCopyJsonSchemaCoordinatesAction
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.diff.SwModificationType
import com.intellij.swagger.core.diff.model.SwModifiedSpecification
import com.intellij.swagger.core.diff.model.SwModifiedUrl
import com.intellij.swagger.core.model.remote.openapi.v3.Openapi3RemoteSpecificationFile
import com.intellij.swagger.core.model.remote.swagger.v2.Swagger2RemoteSpecificationFile
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.model.specification.SwaggerFileHelper
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SpecificationFile
import com.intellij.swagger.core.remote.RemoteSpecificationManager
import com.intellij.swagger.core.suggestRemoteSpecificationUrl
import com.intellij.util.Urls
import host.HostProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.nio.file.Files
import java.nio.file.Path

class SpecificationFilesTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject

  @BeforeEach
  fun open() {
    project = HostProject(dir)
    ProjectManager.getInstance().projectOpened(project)
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /**
   * The file is written through java.nio, outside the virtual file system, so it must be refreshed
   * before it can be found. Writing an existing name overwrites that file.
   */
  private fun file(name: String, text: String): VirtualFile {
    Files.writeString(dir.resolve(name), text)
    return LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve(name).toString())!!
  }

  /**
   * Detection needs both the virtual file and its PSI file from the same project.
   */
  private fun type(name: String, text: String): SwSpecificationType {
    val file = file(name, text)
    return file.detectSpecificationType(PsiManager.getInstance(project).findFile(file)!!)
  }

  /**
   * Remote parsing needs the address the document came from. By default that address ends in the
   * file's name, and its host is later used as the authority for a relative server. The !! fails
   * the test when parsing yields null.
   */
  private fun remote(name: String, text: String, url: String = "https://api.example.com/docs/$name"): SwSpecificationFile =
    RemoteSpecificationManager.tryParseSpecification(file(name, text), Urls.parseEncoded(url)!!)!!

  @Test
  fun `a specification file is recognised by its version key`() {
    assertEquals(SwSpecificationType.SWAGGER_2, type("petstore.json", """{"swagger": "2.0", "paths": {}}"""))
    assertEquals(SwSpecificationType.OPENAPI_3, type("api.yaml", "openapi: 3.0.3\npaths: {}\n"))
    // The version may be quoted in YAML; it still gives OPENAPI_3_1 without any paths key.
    assertEquals(SwSpecificationType.OPENAPI_3_1, type("api31.yaml", "openapi: '3.1.0'\n"))
    assertEquals(SwSpecificationType.ASYNCAPI_2_6, type("events.yaml", "asyncapi: 2.6.0\nchannels: {}\n"))
    // a keyword alone, or a version of no known kind, is no specification
    assertEquals(SwSpecificationType.UNKNOWN, type("notes.json", """{"title": "about openapi", "openapi": "4.0"}"""))
    // A bare version key, accepted in a YAML file above, gives UNKNOWN in a .txt file.
    assertEquals(SwSpecificationType.UNKNOWN, type("openapi.txt", "openapi: 3.0.0"))
  }

  @Test
  fun `a type the user gave a file wins over its content, until it is cleared`() {
    val spec = file("spec.json", """{"swagger": "2.0"}""")
    val psiFile = PsiManager.getInstance(project).findFile(spec)!!
    val userTypes = project.service<SwUserDefinedSpecifications>()
    // The pointer's parent disposable is the user-types service itself.
    val pointer = VirtualFilePointerManager.getInstance().create(spec, userTypes, null)

    // The user's IGNORED marking overrides the swagger key in the content.
    userTypes.markAsSpecification(pointer, SwSpecificationType.IGNORED)
    assertEquals(SwSpecificationType.IGNORED, spec.detectSpecificationType(psiFile))
    // Feeding the service its own saved state back checks that loadState rebuilds the marking. The
    // lookup below goes by the file's URL string.
    userTypes.loadState(userTypes.state!!)
    assertEquals(SwSpecificationType.IGNORED, userTypes.getSpecificationType(spec.url), "the marking survives its saved state")
    // Marking UNKNOWN drops the override, so content detection gives SWAGGER_2 again.
    userTypes.markAsSpecification(pointer, SwSpecificationType.UNKNOWN)
    assertEquals(SwSpecificationType.SWAGGER_2, spec.detectSpecificationType(psiFile))
  }

  /**
   * basePath /v1, then /pets with GET (query parameter limit) and POST (consumes
   * application/json), and /pets/{id} with a deprecated DELETE.
   */
  private val petstore = """
    {"swagger": "2.0", "basePath": "/v1",
     "paths": {
       "/pets": {
         "get": {"parameters": [{"name": "limit", "in": "query", "type": "integer"}],
                 "responses": {"200": {"description": "ok"}}},
         "post": {"consumes": ["application/json"], "responses": {"201": {"description": "created"}}}},
       "/pets/{id}": {"delete": {"deprecated": true, "responses": {"204": {"description": "gone"}}}}}}
  """.trimIndent()

  /**
   * The !! fails the test when the helper builds no model for the file.
   */
  private fun local(name: String, text: String): SwSpecificationFile =
    SwaggerFileHelper.getSpecificationFileFor(file(name, text), project, isLight = false)!!

  @Test
  fun `the paths and operations of a specification file are read`() {
    val specification = local("petstore.json", petstore)

    // urls put the basePath in front of each path: "/v1" plus "/pets" gives "/v1/pets". The order
    // follows the file.
    assertEquals(listOf("/v1/pets", "/v1/pets/{id}"), specification.urls.map { it.urlString })
    val pets = specification.rawUrls.first()
    assertEquals(listOf("GET", "POST"), pets.supportedOperations.map { it.httpMethod.value })
    val get = pets.supportedOperations.first()
    // parameterName and definedIn carry the parameter's name and "in" values.
    assertEquals(listOf("limit" to "query"), get.parameters.map { it.parameterName.value to it.definedIn.value })
    assertEquals(listOf("application/json"), pets.supportedOperations[1].consumes.map { it.type })
    assertEquals(listOf(true), specification.rawUrls[1].supportedOperations.map { it.isDeprecated.value })
    // endpoints list one entry per operation in document order, each with the prefixed URL.
    assertEquals(listOf("GET /v1/pets", "POST /v1/pets", "DELETE /v1/pets/{id}"), specification.endpoints.map { "${it.httpMethod.value} ${it.url}" })
  }

  /**
   * The same API as petstore in OpenAPI 3 form, with a templated server whose env variable
   * defaults to prod and one component schema, Pet.
   */
  private val openapi3Yaml = """
    openapi: 3.0.3
    servers:
      - url: https://{env}.pets.test/v3
        variables:
          env: {default: prod}
    paths:
      /pets:
        get:
          parameters:
            - name: limit
              in: query
              schema: {type: integer}
          responses:
            '200': {description: ok}
        post:
          requestBody:
            content:
              application/json:
                schema: {type: object}
          responses:
            '201': {description: created}
      /pets/{id}:
        delete: {deprecated: true, responses: {'204': {description: gone}}}
    components:
      schemas:
        Pet: {type: object, properties: {name: {type: string}}}
  """.trimIndent()

  @Test
  fun `the paths and operations of an OpenAPI 3 file are read, from YAML as from JSON`() {
    // Jackson reads the YAML into a tree and writes it back as JSON, so both files carry the same
    // content in two syntaxes.
    val json = com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(
      com.fasterxml.jackson.databind.ObjectMapper(com.fasterxml.jackson.dataformat.yaml.YAMLFactory()).readTree(openapi3Yaml))
    // Every assertion in the loop runs once for the YAML model and once for the JSON model.
    for (specification in listOf(local("api.yaml", openapi3Yaml), local("api.json", json))) {
      // The "/v3" prefix is the path part of the server URL; the templated host does not enter the
      // path.
      assertEquals(listOf("/v3/pets", "/v3/pets/{id}"), specification.urls.map { it.urlString })
      val (get, post) = specification.rawUrls.first().supportedOperations
      assertEquals(listOf("GET", "POST"), listOf(get, post).map { it.httpMethod.value })
      assertEquals(listOf("limit" to "query"), get.parameters.map { it.parameterName.value to it.definedIn.value })
      // httpCode keeps the response key as the text "200".
      assertEquals(listOf("200"), get.responses.map { it.httpCode.value })
      // For OpenAPI 3 the consumed types are the content keys of the requestBody.
      assertEquals(listOf("application/json"), post.consumes.map { it.type })
      assertEquals(listOf(true), specification.rawUrls[1].supportedOperations.map { it.isDeprecated.value })
      // getServers belongs to the OpenAPI 3 model, hence the cast; server variables are compared
      // by name.
      assertEquals(listOf("env"), (specification as Openapi3SpecificationFile).getServers().flatMap { it.variables }.map { it.name.value })
      // definitions come from components/schemas, each paired with its top-level property names.
      assertEquals(listOf("Pet" to listOf("name")), specification.definitions.map { it.name.value to it.childrenProperties.map { property -> property.name.value } })
    }
  }

  @Test
  fun `the model of an OpenAPI 3_1 file is built through its bundled schema`() {
    // Only the version line differs from the 3.0 text, so every expectation matches the previous
    // test.
    val specification = local("api31.yaml", openapi3Yaml.replace("openapi: 3.0.3", "openapi: 3.1.0"))
    assertEquals(SwSpecificationType.OPENAPI_3_1, specification.specificationType)
    assertEquals(listOf("/v3/pets", "/v3/pets/{id}"), specification.urls.map { it.urlString })
    val (get, post) = specification.rawUrls.first().supportedOperations
    assertEquals(listOf("GET", "POST"), listOf(get, post).map { it.httpMethod.value })
    assertEquals(listOf("limit" to "query"), get.parameters.map { it.parameterName.value to it.definedIn.value })
    assertEquals(listOf("200"), get.responses.map { it.httpCode.value })
    assertEquals(listOf("application/json"), post.consumes.map { it.type })
    assertEquals(listOf("env"), (specification as Openapi3SpecificationFile).getServers().flatMap { it.variables }.map { it.name.value })
    assertEquals(listOf("Pet" to listOf("name")), specification.definitions.map { it.name.value to it.childrenProperties.map { property -> property.name.value } })
  }

  @Test
  fun `the copy action puts the schema position of the element under the caret on the clipboard`() {
    // The petstore text is read as JSON PSI, and the paths property is looked up on its top-level
    // object.
    val psiFile = PsiManager.getInstance(project).findFile(file("petstore.json", petstore)) as JsonFile
    val paths = (psiFile.topLevelValue as JsonObject).findProperty("paths")!!
    // The action takes the project and the element from this data context alone; no editor is
    // involved.
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.PSI_ELEMENT, paths).build()
    // The clipboard is first set to an empty string, so the polling below can tell the new
    // contents from old ones.
    CopyPasteManager.getInstance().setContents(StringSelection(""))

    SwCopyJsonSchemaCoordinatesAction().actionPerformed(AnActionEvent.createFromDataContext("test", null, context))

    // The clipboard is polled every 20 ms, up to 250 times (about five seconds), until it holds a
    // non-empty string. If it never does, firstOrNull gives null and the assertion fails.
    val copied = generateSequence { CopyPasteManager.getInstance().getContents<String>(DataFlavor.stringFlavor).also { Thread.sleep(20) } }
      .take(250).firstOrNull { it.isNotEmpty() }
    // A top-level key such as paths maps to /properties/paths in the schema position.
    assertEquals("/properties/paths", copied)
  }

  @Test
  fun `the paths of a downloaded specification are read`() {
    val specification = remote("api.json", """
      {"openapi": "3.0.1", "info": {"title": "Pets", "version": "1"},
       "paths": {"/pets": {"get": {"responses": {"200": {"description": "ok"}}}}, "/pets/{id}": {"delete": {}}}}
    """.trimIndent())

    assertTrue(specification is Openapi3RemoteSpecificationFile)
    // This document has no servers, so the paths come back exactly as written.
    assertEquals(listOf("/pets", "/pets/{id}"), specification.rawUrls.map { it.urlString })
  }

  @Test
  fun `a server URL is resolved with its variables' defaults and against the document's address`() {
    val specification = remote("servers.yaml", """
      openapi: 3.0.0
      servers:
        - url: https://{region}.example.com:{port}/v2
          variables:
            region: {default: eu}
            port: {default: '8443', enum: ['8443', '443']}
        - url: /relative/base
      paths:
        /items: {}
    """.trimIndent())

    // Placeholders take their defaults: {region} becomes eu and {port} becomes 8443, giving
    // eu.example.com:8443. The relative second server takes the host of the document's download
    // address.
    assertEquals(listOf("eu.example.com:8443", "api.example.com"), specification.authorities.map { it.authorityValue.value })
    assertEquals(listOf("/v2", "/relative/base"), specification.basePaths.map { it.urlString })
    // The relative server also takes its https scheme from the download address.
    assertEquals(listOf("https", "https"), specification.schemes.map { it.schemaValue.value })
    // Each base path is put in front of /items, giving one URL per server.
    assertEquals(listOf("/v2/items", "/relative/base/items"), specification.urls.map { it.urlString })
    assertEquals("https://eu.example.com:8443/v2", suggestRemoteSpecificationUrl(specification)?.let { "https://$it" })
  }

  @Test
  fun `the servers of a specification file give its schemes, hosts and base paths`() {
    val specification = local("servers.json", """
      {"openapi": "3.0.2", "servers": [{"url": "https://{env}.pets.test:8443/v3", "variables": {"env": {"default": "prod"}}},
                                       {"url": "http://localhost:8080"}], "paths": {}}
    """.trimIndent())

    assertEquals(listOf("https", "http"), specification.schemes.map { it.schemaValue.value })
    // the file's model reads a placeholder by its name; the variable's value is not put in
    assertEquals(listOf("env.pets.test:8443", "localhost:8080"), specification.authorities.map { it.authorityValue.value })
    // A server URL with no path gives an empty base path.
    assertEquals(listOf("/v3", ""), specification.basePaths.map { it.urlString })
  }

  @Test
  fun `a Swagger 2 document without a host is served from the host it was downloaded from`() {
    val specification = remote("petstore.yaml", "swagger: '2.0'\nbasePath: /v1\npaths:\n  /pets: {}\n", "http://local.test:8080/specs/petstore.yaml")

    assertTrue(specification is Swagger2RemoteSpecificationFile)
    // With no host in the document, the authority (port 8080 included) and the http scheme come
    // from the download address, and basePath /v1 still prefixes /pets.
    assertEquals(listOf("local.test:8080"), specification.authorities.map { it.authorityValue.value })
    assertEquals(listOf("http"), specification.schemes.map { it.schemaValue.value })
    assertEquals(listOf("/v1/pets"), specification.urls.map { it.urlString })
  }

  @Test
  fun `two versions of a specification are compared path by path`() {
    val before = remote("v1.json", """{"openapi": "3.0.0", "paths": {"/pets": {}, "/owners": {}}}""")
    val after = remote("v2.json", """{"openapi": "3.0.0", "paths": {"/pets": {}, "/stores": {}}}""")

    // The first child diff of a specification is the diff of its URLs.
    val urlsDiff = SwModifiedSpecification(before, after).computeChildrenDiffs().first()

    assertEquals(listOf("/stores"), urlsDiff.created.map { (it as com.intellij.swagger.core.model.api.SwUrl).urlString })
    assertEquals(listOf("/owners"), urlsDiff.removed.map { (it as com.intellij.swagger.core.model.api.SwUrl).urlString })
    // A preserved entry pairs both versions, and original is the side from before.
    assertEquals(listOf("/pets"), urlsDiff.preserved.map { (it as SwModifiedUrl).original.urlString })
    // a removed path breaks clients of the old version
    assertEquals(SwModificationType.BACKWARD_INCOMPATIBLE, SwModifiedSpecification(before, after).modificationType)
    // A model compared with itself reports no changes.
    assertEquals(SwModificationType.NO_CHANGES, SwModifiedSpecification(before, before).modificationType)
  }

  @Test
  fun `operations, parameters and their required flag are compared`() {
    val before = local("before.json", petstore)
    // The edits make limit required and replace the deprecated DELETE of /pets/{id} with a PUT
    // that keeps the same responses.
    val after = local("after.json", petstore
      .replace(""""in": "query",""", """"in": "query", "required": true,""")
      .replace(""""delete": {"deprecated": true,""", """"put": {"""))

    // Both paths survive, so preserved holds /v1/pets and then /v1/pets/{id}, in document order.
    val urls = SwModifiedSpecification(before, after).computeChildrenDiffs().first().preserved.map { it as SwModifiedUrl }
    // The first child diff of a URL is the diff of its operations.
    val operationsOfItem = urls[1].computeChildrenDiffs().first()
    assertEquals(listOf("PUT"), operationsOfItem.created.map { (it as SwHttpOperation).httpMethod.value })
    assertEquals(listOf("DELETE"), operationsOfItem.removed.map { (it as SwHttpOperation).httpMethod.value })
    // a parameter that becomes required breaks the callers that leave it out
    assertEquals(SwModificationType.BACKWARD_INCOMPATIBLE, urls[0].modificationType)
  }

  @Test
  fun `a document that is no specification of a known version is not read`() {
    // "4.0" is no known version, so parsing returns null instead of a model.
    assertNull(RemoteSpecificationManager.tryParseSpecification(file("other.json", """{"openapi": "4.0"}"""), Urls.parseEncoded("https://x.test/o.json")!!))
  }
}
