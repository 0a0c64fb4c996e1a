/*
 * Checks SwaggerCodegenMetaProvider, which reads a generator's languages and per-language
 * properties from codegen.meta/<generatorId>.json on its class path. The tests write such files
 * into the test classes folder, record each path in written and delete them after every test. They
 * check the bundled metadata of the default generator and the parsing of a written file. They also
 * check the null answer for a missing or broken file, the per-instance caching of the first
 * answer, and that getInstance gives one shared service.
 */
package com.intellij.swagger.core.codegen.completion

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

class SwaggerCodegenMetaProviderTest {
  // The provider reads codegen.meta/<generatorId>.json through its class loader; the test classes
  // folder is on that class path, so the metadata is written there.
  private val metaFolder: Path = Path.of(javaClass.protectionDomain.codeSource.location.toURI()).resolve("codegen.meta")
  /**
   * Every metadata file a test writes is listed here, so cleanUp can delete it even after a failed
   * assertion.
   */
  private val written = ArrayList<Path>()

  private fun writeMeta(generatorId: String, json: String) {
    Files.createDirectories(metaFolder)
    written.add(Files.writeString(metaFolder.resolve("$generatorId.json"), json))
  }

  @AfterEach
  fun cleanUp() {
    written.forEach { Files.deleteIfExists(it) }
  }

  @Test
  fun `the bundled metadata of the default generator lists its languages and their options`() {
    // This test uses the shared application service and the bundled resource, not a written file.
    val meta = SwaggerCodegenMetaProvider.getInstance().getCodegenMetadata("OpenAPIGenerator6")!!

    assertTrue(meta.languages.containsAll(listOf("java", "kotlin", "typescript-node", "go", "python")))
    // single fails unless the java language lists exactly one property named "library".
    val javaLibrary = meta.propertiesByLanguage["java"]!!.single { it.propertyName == "library" }
    assertEquals("okhttp-gson", javaLibrary.defaultValue)
  }

  @Test
  fun `reads the languages and per-language properties of a generator`() {
    writeMeta("TestGenerator", """
      {"languages": ["java", "kotlin"],
       "propertiesByLanguage": {"java": [{"propertyName": "dateLibrary", "defaultValue": "java8", "hint": "Date library"}]}}
    """.trimIndent())

    // A new provider is used instead of the service, so answers cached by other tests cannot leak
    // in.
    val meta = SwaggerCodegenMetaProvider().getCodegenMetadata("TestGenerator")!!

    assertEquals(listOf("java", "kotlin"), meta.languages)
    assertEquals(listOf(PropertyMeta("dateLibrary", "java8", "Date library")), meta.propertiesByLanguage["java"])
    // A language with no entry under propertiesByLanguage gives null, not an empty list.
    assertNull(meta.propertiesByLanguage["kotlin"])
  }

  @Test
  fun `a missing or broken metadata file gives null, and the answer is kept`() {
    val provider = SwaggerCodegenMetaProvider()
    assertNull(provider.getCodegenMetadata("NoSuchGenerator"))

    writeMeta("BrokenGenerator", "{ not json")
    assertNull(provider.getCodegenMetadata("BrokenGenerator"))

    writeMeta("BrokenGenerator", """{"languages": ["go"]}""")
    // This provider already answered null for BrokenGenerator, and it keeps that answer even after
    // the file is fixed. A new provider, in the next line, reads the fixed file.
    assertNull(provider.getCodegenMetadata("BrokenGenerator"), "the first answer is cached per generator")
    assertEquals(listOf("go"), SwaggerCodegenMetaProvider().getCodegenMetadata("BrokenGenerator")!!.languages)
  }

  @Test
  fun `the application service is one instance`() {
    assertSame(SwaggerCodegenMetaProvider.getInstance(), SwaggerCodegenMetaProvider.getInstance())
  }
}
