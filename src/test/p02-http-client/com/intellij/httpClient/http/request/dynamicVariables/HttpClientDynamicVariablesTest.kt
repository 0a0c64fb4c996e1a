/*
 * Exercises the built-in dynamic variables through the shared collection. Helpers look up a
 * variable by name and either run a function variable with given arguments, in a context on an
 * empty environment, or call a simple variable directly. Function results come back as text only
 * on success. The tests cover value ranges, formats, overloads by argument count and type, and
 * rejected arguments.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.FunctionValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.SimpleValue
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import host.HostProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Path
import java.util.UUID

class HttpClientDynamicVariablesTest {
  private val variables = HttpClientDynamicVariables.getInstance().variablesCollection
  private val context = FunctionValue.FunctionContext(HttpRequestEnvironment.empty(), false, HostProject(Path.of(".")))

  /**
   * Any result other than Success, such as WrongArguments, comes back as null.
   */
  private fun call(name: String, vararg args: ParameterValue): String? =
    ((variables.findByName(name)!!.value as FunctionValue).execute(context, args.toList()) as? FunctionValue.Result.Success)?.result

  private fun simple(name: String): String? = (variables.findByName(name)!!.value as SimpleValue)()

  // A dynamic variable's name and arguments give a generated value.
  @Test
  fun `random integer in its range and a fresh uuid`() {
    // Twenty draws from random.integer(5, 8) all stay within 5..7, so the upper bound is excluded.
    repeat(20) {
      assertTrue(call("random.integer", ParameterValue.Integer(5), ParameterValue.Integer(8))!!.toInt() in 5..7)
    }
    UUID.fromString(simple("uuid"))
    assertTrue(simple("randomInt")!!.toInt() in 0..1000)
    assertTrue(simple("isoTimestamp")!!.endsWith("Z"))
  }

  @Test
  fun `overloads, empty ranges and wrong arguments`() {
    // Empty ranges, such as 3 to 3, the single argument 0, or a float range from 2 down to 1.5,
    // give the fixed results 42 and 42.0.
    assertEquals("42", call("random.integer", ParameterValue.Integer(3), ParameterValue.Integer(3)))
    assertEquals("42", call("random.integer", ParameterValue.Integer(0)))
    assertTrue(call("random.integer")!!.isNotEmpty())
    assertEquals("42.0", call("random.float", ParameterValue.Integer(2), ParameterValue.Float(1.5f)))
    assertTrue(call("random.float", ParameterValue.Float(0.5f))!!.toFloat() < 0.5f)
    // assertSame works because WrongArguments is a single shared object; a text argument is
    // rejected where a length is expected.
    assertSame(FunctionValue.Result.WrongArguments,
               (variables.findByName("random.alphabetic")!!.value as FunctionValue).execute(context, listOf(ParameterValue.Str("x"))))
    assertNull(variables.findByName("no.such"))
  }

  @Test
  fun `generated texts follow their alphabets`() {
    val alphabetic = call("random.alphabetic", ParameterValue.Integer(30))!!
    assertEquals(30, alphabetic.length)
    assertTrue(alphabetic.all { it.isLetter() })
    assertTrue(call("random.alphanumeric", ParameterValue.Integer(12))!!.all { it.isLetterOrDigit() || it == '_' })
    val hex = call("random.hexadecimal", ParameterValue.Integer(6))!!
    assertEquals(6, hex.length)
    assertFalse(hex.startsWith("0"))
    // random.email must match a local part of 5 to 20 word characters, a domain of 3 to 7 letters
    // and a 2- or 3-letter ending.
    assertTrue(Regex("[a-zA-Z0-9_]{5,20}@[a-zA-Z]{3,7}\\.[a-z]{2,3}").matches(simple("random.email")!!))
    assertTrue(HttpClientDynamicVariables.hasDynamicVariable("placeholder"))
  }
}
