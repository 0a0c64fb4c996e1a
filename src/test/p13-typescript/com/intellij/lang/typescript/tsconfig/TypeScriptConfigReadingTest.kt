/*
 * Tests the tsconfig JSON readers and the customizer merge without a parsed file. The JSON PSI
 * objects are made with java.lang.reflect.Proxy and answer only getText, findProperty and
 * getValue; every other call returns null. The second test registers customizers in the extension
 * registry, and AfterEach unregisters each one that was added so later tests see none.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.util.Key
import host.Registry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

class TypeScriptConfigReadingTest {
  /** A JSON PSI element answering only the calls the config readers make. */
  private inline fun <reified T> psi(crossinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, args ->
      answer(method.name, args ?: emptyArray())
    } as T

  /**
   * getText returns the raw JSON text, so "true" and "\"true\"" are different values to the
   * readers.
   */
  private fun value(text: String): JsonValue = psi { name, _ -> if (name == "getText") text else null }

  /**
   * findProperty returns a property wrapping the first member with the asked name, or null when no
   * member has it.
   */
  private fun obj(vararg members: Pair<String, JsonValue>): JsonObject = psi { name, args ->
    if (name == "findProperty") members.firstOrNull { it.first == args[0] }?.let { (_, v) -> property(v) } else null
  }

  private fun property(value: JsonValue): JsonProperty = psi { name, _ -> if (name == "getValue") value else null }

  /**
   * Holds each customizer a test registers so AfterEach can unregister it.
   */
  private val added = ArrayList<TypeScriptConfigCustomizer>()

  @AfterEach
  fun unregister() {
    added.forEach { Registry.unregisterExtension(TypeScriptConfigCustomizer.EP_NAME.name, it) }
  }

  @Test
  fun `compiler options are read from the tsconfig object`() {
    val options = obj("compileOnSave" to value("true"), "noEmit" to value("\"true\""))
    val config = obj("compilerOptions" to options, "files" to value("[]"))

    // The object under "compilerOptions" comes back as the same instance.
    assertSame(options, TypeScriptConfigParsingUtil.getObjectOfProperty(config, "compilerOptions"))
    // The value of "files" is a JsonValue that is not a JsonObject, so null comes back, the same
    // as for the missing "references".
    assertNull(TypeScriptConfigParsingUtil.getObjectOfProperty(config, "files"))
    assertNull(TypeScriptConfigParsingUtil.getObjectOfProperty(config, "references"))

    assertTrue(TypeScriptConfigParsingUtil.getBooleanValue(options, "compileOnSave", false))
    // The quoted string "true" reads as false rather than the default true, so only a bare literal
    // counts.
    assertFalse(TypeScriptConfigParsingUtil.getBooleanValue(options, "noEmit", true))
    // A missing name gives the default, and so does a null object.
    assertTrue(TypeScriptConfigParsingUtil.getBooleanValue(options, "missing", true))
    assertFalse(TypeScriptConfigParsingUtil.getBooleanValue(null, "compileOnSave", false))
  }

  @Test
  fun `customizers add their data and a later one wins on the same key`() {
    val key = Key.create<String>("ts.test.key")
    val other = Key.create<String>("ts.test.other")
    fun register(customizer: TypeScriptConfigCustomizer) {
      Registry.registerExtension(TypeScriptConfigCustomizer.EP_NAME.name, customizer)
      added.add(customizer)
    }
    register(object : TypeScriptConfigCustomizer {
      override fun parseJsonObject(jsonObject: JsonObject): Map<Key<*>, Any> = mapOf(key to "first", other to "kept")
    })
    register(object : TypeScriptConfigCustomizer {
      override fun parseJsonObject(jsonObject: JsonObject): Map<Key<*>, Any>? = null
    })
    register(object : TypeScriptConfigCustomizer {
      override fun parseJsonObject(jsonObject: JsonObject): Map<Key<*>, Any> = mapOf(key to "second")
    })

    // Maps are merged in registration order: the null result adds nothing, "second" replaces
    // "first" on the shared key, and the other key from the first customizer stays.
    assertEquals(mapOf(key to "second", other to "kept"), TypeScriptConfigCustomizer.getCustomData(obj()))
  }
}
