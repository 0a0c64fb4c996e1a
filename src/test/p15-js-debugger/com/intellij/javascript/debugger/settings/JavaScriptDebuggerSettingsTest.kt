/*
 * Checks that the stepping-filter patterns stored in the debugger settings become matchers. Blank
 * entries are dropped, and each remaining pattern has to match a whole script URL, with * and ? as
 * wildcards.
 */
package com.intellij.javascript.debugger.settings

import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class JavaScriptDebuggerSettingsTest {
  @Test
  fun `stepping filters match whole script urls by wildcards and skip blank patterns`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val settings = JavaScriptDebuggerSettings.getInstance()
    settings.steppingFilters = listOf("*/vendor/*.js", " ", "http://localhost:3000/lib?.js")
    val filters = settings.computedSteppingFilters
    // Three patterns go in and two matchers come out, because the " " entry yields none.
    assertEquals(2, filters.size)
    assertTrue(filters.any { it.acceptsCharSequence("http://localhost:3000/vendor/jquery.js") })
    assertTrue(filters.any { it.acceptsCharSequence("http://localhost:3000/lib1.js") })
    assertFalse(filters.any { it.acceptsCharSequence("http://localhost:3000/app.js") })
    // The extra .map after .js fails the vendor pattern, so a pattern must match the whole URL and
    // not just a prefix of it.
    assertFalse(filters.any { it.acceptsCharSequence("http://localhost:3000/vendor/jquery.js.map") })
  }
}
