/*
 * Checks NodeJsCoreModulesCatalog.INSTANCE against a real node process and against fixed names.
 * The checks cover which modules are public, included or excluded, and which public name replaces
 * a private or deprecated one.
 */
package com.intellij.javascript.nodejs.library

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

@Suppress("DEPRECATION")
class NodeJsCoreModulesCatalogTest {
  private val catalog = NodeJsCoreModulesCatalog.INSTANCE

  @Test
  fun `every public core module is a built-in of the installed node`() {
    // With node -e, process.argv[1] is the first extra argument, here a JSON array of names; the
    // script prints the names that node's module.isBuiltin rejects, joined by commas.
    val script = "const m = require('module'); console.log(JSON.parse(process.argv[1]).filter(x => !m.isBuiltin(x)).join(','))"
    val process = try {
      ProcessBuilder("node", "-e", script, catalog.publicCoreModules.joinToString(",", "[", "]") { "\"$it\"" }).start()
    }
    catch (e: java.io.IOException) {
      // No node executable could be started, so the test is skipped rather than failed.
      null
    }
    assumeTrue(process != null, "node is not installed")
    assertTrue(process!!.waitFor(30, TimeUnit.SECONDS))
    // Empty output means every listed name is a built-in.
    assertEquals("", process.inputStream.bufferedReader().readText().trim())
  }

  @Test
  fun `public, excluded and private modules are told apart`() {
    assertTrue(catalog.isPublicCoreModule("node:fs"))
    assertFalse(catalog.isPublicCoreModule(null))
    assertFalse(catalog.isPublicCoreModule("lodash"))
    assertTrue(catalog.isIncludedCoreModule("fs/promises"))
    assertFalse(catalog.isIncludedCoreModule("sys"))
    assertTrue(catalog.isPublicExcludedCoreModule("sys"))
    assertTrue(catalog.isIncludedCoreModule("_stream_readable"))
    assertFalse(catalog.isPublicCoreModule("_stream_readable"))
  }

  @Test
  fun `a private or deprecated module is replaced by its public one`() {
    // Prefixes, underscores and the .js extension do not get in the way: _stream_readable.js maps
    // to stream and node:sys to util. A public name maps to itself, and a name with no public
    // successor gives null.
    assertEquals("stream", catalog.getPublicReplacementName("_stream_readable.js"))
    assertEquals("http", catalog.getPublicReplacementName("_http_agent"))
    assertEquals("util", catalog.getPublicReplacementName("node:sys"))
    assertEquals("path", catalog.getPublicReplacementName("path"))
    assertNull(catalog.getPublicReplacementName("punycode"))
    assertNull(catalog.getPublicReplacementName("lodash"))
  }
}
