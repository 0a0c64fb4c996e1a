/*
 * Starts the host on a temporary folder, picks out the one JavaScript regexp host among the
 * registered regexp language hosts, and checks which Unicode property names and values of
 * `\p{...}` it accepts, what description it gives for an alias, and which names it offers for
 * completion.
 */
package com.intellij.lang.javascript.regexp

import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/**
 * The registered regexp host of JavaScript literals knows the Unicode property names, aliases and script values of
 * `\p{...}`.
 */
class JSRegexpHostTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `property names and aliases match by case, general categories and scripts take their own values`() {
    Launcher.run(arrayOf(folder.toString())) {}
    // single() fails unless exactly one registered host is a JSRegexpHost.
    val host = ExtensionPointName<Any>("com.intellij.regExpLanguageHost").extensionList.filterIsInstance<JSRegexpHost>().single()

    assertTrue(host.isValidCategory("Alphabetic"))
    assertFalse(host.isValidCategory("alphabetic"))
    assertTrue(host.isValidPropertyValue("gc", "Lu"))
    assertFalse(host.isValidPropertyValue("gc", "Alpha"))
    // The short key sc takes the exact script name, while Script with an upper-cased value is
    // refused, so value matching is case-sensitive.
    assertTrue(host.isValidPropertyValue("sc", "Old_Italic"))
    assertFalse(host.isValidPropertyValue("Script", "OLD_ITALIC"))
    assertEquals("Decimal Digit Number", host.getPropertyDescription("digit"))
    // Each entry of allKnownProperties is an array, and only its first element, the offered name,
    // is compared.
    val offered = host.allKnownProperties.map { it[0] }
    assertTrue("Alpha" in offered && "Lu" in offered)
    assertFalse("Any" in offered)
  }
}
