/*
 * Feeds hand-written tsc answers to the compiler evaluation facade and checks the IDE types it
 * builds. It also checks that the raw deserializer refuses an answer whose ids are out of order.
 * The facade exists only while the "typescript.compiler.evaluation" registry key is on. The first
 * test therefore turns the key on inside try and off again in finally, and sends each answer
 * through deserialize().
 */
package com.intellij.lang.typescript.tsc

import com.google.gson.JsonParser
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralTypeImpl
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.lang.typescript.tsc.gen.DefaultTscElementDeserializer
import com.intellij.lang.typescript.tsc.types.TypeScriptCompilerUnionTypeImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptCompilerTypeConverterTest {
  /**
   * Returns null while the registry key is off, as the first assertion in the test shows.
   */
  private fun facade(project: Project): TypeScriptCompilerEvaluationFacade? = TypeScriptCompilerEvaluationFacade.getInstance(project)

  /**
   * The JSON text is parsed to an object before it is handed on, and the call is wrapped in
   * runBlocking.
   */
  private fun deserialize(project: Project, json: String): JSType? =
    runBlocking { facade(project)!!.deserializeType(JsonParser.parseString(json).asJsonObject) }

  // The registered facade (on only with its registry key) reads the tsc object graph of an ideGetElementType answer
  // (objects numbered by ideObjectId, repeats as ideObjectIdRef) and converts it: a literal through its fresh type, a union
  // member by member, an interface type to the declaration its symbol points at in the file (tsc's pos counts the leading
  // comment), and an enum member's literal named by its enum, the file's symbol left out.
  @Test
  fun `the facade converts the compiler's type graph to IDE types`(@TempDir dir: Path) {
    val source = "// shapes\ninterface Point { x: number }\n"
    Files.writeString(dir.resolve("shapes.ts"), source)
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // Before the key is set, no facade is available for the project.
    assertNull(facade(project))
    val key = Registry.get("typescript.compiler.evaluation")
    // The registry key is application-wide state, so the finally block turns it off again for
    // later tests.
    key.setValue(true)
    try {
      // freshType refers back to object 0, the object itself, so the reference must resolve to an
      // object still being read. The result prints as "5".
      val five = deserialize(project, """{"ideObjectType":"TypeObject","ideObjectId":0,"flags":256,"value":5,"freshType":{"ideObjectIdRef":0}}""")
      assertTrue(five is JSNumberLiteralTypeImpl, five?.javaClass?.name)
      assertEquals("5", five!!.typeText)

      // The union is object 0 and its members are objects 1 and 2, numbered in the order they
      // appear; the converted members keep that order.
      val union = deserialize(project, """{"ideObjectType":"TypeObject","ideObjectId":0,"flags":1048576,"types":[
        {"ideObjectType":"TypeObject","ideObjectId":1,"flags":4},{"ideObjectType":"TypeObject","ideObjectId":2,"flags":32768}]}""")
      assertTrue(union is TypeScriptCompilerUnionTypeImpl, union?.javaClass?.name)
      assertEquals(listOf("string", "undefined"), (union as TypeScriptCompilerUnionTypeImpl).types.map { it.typeText })
      assertEquals("null", deserialize(project, """{"ideObjectType":"TypeObject","ideObjectId":0,"flags":65536}""")!!.typeText)

      // Backslashes are turned into slashes because a raw Windows path would put invalid escapes
      // into the JSON string.
      val file = dir.resolve("shapes.ts").toString().replace('\\', '/')
      // With source "// shapes\ninterface Point { x: number }\n", the closing brace is at index
      // 38, so end is 39, and the file's end is the length, 40. The declaration starts at pos 0,
      // inside the comment line.
      val point = deserialize(project, """{"ideObjectType":"TypeObject","ideObjectId":0,"flags":524288,"objectFlags":2,
        "symbol":{"ideObjectType":"SymbolObject","ideObjectId":1,"escapedName":"Point","flags":64,"declarations":[
          {"ideObjectType":"NodeObject","ideObjectId":2,"kind":264,"pos":0,"end":${source.indexOf('}') + 1},
           "parent":{"ideObjectType":"SourceFileObject","ideObjectId":3,"kind":308,"pos":0,"end":${source.length},"fileName":"$file"}}]}}""")
      assertEquals("Point", point!!.typeText)
      // The type prints as the symbol's name and its source element is the interface found in
      // shapes.ts.
      assertTrue(point.sourceElement is TypeScriptInterface, point.sourceElement?.javaClass?.name)

      val red = deserialize(project, """{"ideObjectType":"TypeObject","ideObjectId":0,"flags":1152,"value":"red",
        "symbol":{"ideObjectType":"SymbolObject","ideObjectId":1,"escapedName":"Red","flags":8,
          "parent":{"ideObjectType":"SymbolObject","ideObjectId":2,"escapedName":"Color","flags":256,
            "parent":{"ideObjectType":"SymbolObject","ideObjectId":3,"escapedName":"\"shapes\"","flags":512,
              "valueDeclaration":{"ideObjectType":"SourceFileObject","ideObjectId":4,"kind":308,"pos":0,"end":0,"fileName":"$file"}}}}}""")
      assertTrue(red is TypeScriptEnumLiteralTypeImpl<*>, red?.javaClass?.name)
      assertEquals("Color.Red", (red as TypeScriptEnumLiteralTypeImpl<*>).enumFieldName)

      // a getter of an object literal is an accessor symbol without links: its type is left to inference
      val literal = "const o = { get a() { return 1; } };\n"
      Files.writeString(dir.resolve("o.ts"), literal)
      // pos is one past "=" and end one past the last "}", so the range covers the object literal
      // with its leading space. The fileName here is built from dir without changing its
      // separators.
      val record = deserialize(project, """{"ideObjectType":"TypeObject","ideObjectId":0,"flags":524288,"objectFlags":128,
        "symbol":{"ideObjectType":"SymbolObject","ideObjectId":1,"escapedName":"__object","flags":4096,"declarations":[
          {"ideObjectType":"NodeObject","ideObjectId":2,"kind":210,"pos":${literal.indexOf('=') + 1},"end":${literal.lastIndexOf('}') + 1},
           "parent":{"ideObjectType":"SourceFileObject","ideObjectId":3,"kind":308,"pos":0,"end":${literal.length},"fileName":"$dir/o.ts"}}]},
        "properties":[{"ideObjectType":"SymbolObject","ideObjectId":4,"escapedName":"a","flags":32768}]}""")
      // The record's only property name comes from the properties array, though the getter has no
      // type of its own in the answer.
      assertEquals(setOf("a"), record!!.asRecordType().propertyNames)
    }
    finally {
      key.setValue(false)
    }
  }

  // The ids of the object graph must come in order, else the answer is refused.
  @Test
  fun `an object graph numbered out of order is refused`() {
    // With an empty list of objects read so far, an answer starting at id 1 is out of order and
    // throws.
    val json = JsonParser.parseString("""{"ideObjectType":"TypeObject","ideObjectId":1,"flags":4}""")
    assertThrows<RuntimeException> { DefaultTscElementDeserializer.deserialize(json, ArrayList()) }
  }
}
