/*
 * Checks the fallback of WebBundlerResolve.anyModules, the two emptiness checks of
 * WebBundlerConfig, and how plain aliases are built from a map.
 */
package com.intellij.lang.javascript.buildTools.bundler

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WebBundlerConfigTest {
  @Test
  fun `module folders fall back to modulesDirectories, output alone leaves the config empty, plain aliases map one to one`() {
    val resolve = WebBundlerResolve(modulesDirectories = mutableListOf("web_modules"))
    // modules is empty here, so modulesDirectories is returned.
    assertEquals(listOf("web_modules"), resolve.anyModules())
    resolve.modules.add("node_modules")
    // Once modules has an entry, it wins outright; the two lists are not merged.
    assertEquals(listOf("node_modules"), resolve.anyModules())

    // A config holding only output still counts as empty.
    assertTrue(WebBundlerConfig(output = WebBundlerOutput()).isEmpty())
    assertFalse(WebBundlerConfig(resolve = WebBundlerResolve(extensions = mutableListOf(".ts"))).isEmpty())
    // Extensions make the config non-empty but add no roots.
    assertTrue(WebBundlerConfig(resolve = WebBundlerResolve(extensions = mutableListOf(".ts"))).isEmptyRoots())
    // A module folder counts as a root.
    assertFalse(WebBundlerConfig(resolve = resolve).isEmptyRoots())

    // fromMap keys each alias by its pattern, with the value as its one mapping and no regex.
    val alias = WebBundlerResolveAlias.fromMap(mapOf("@" to "src"))["@"]!!
    assertEquals("@", alias.pattern)
    assertEquals(listOf("src"), alias.mappings)
    assertEquals(false, alias.isRegex)
  }
}
