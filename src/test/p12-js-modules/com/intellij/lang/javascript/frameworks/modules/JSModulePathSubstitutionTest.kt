/*
 * Checks how a path substitution splits its pattern and mappings around the star and rebuilds
 * module names from them, with no project needed.
 */
package com.intellij.lang.javascript.frameworks.modules

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JSModulePathSubstitutionTest {
  @Test
  fun `a star mapping splits into its folder prefix and the star part, and fills the pattern back`() {
    val substitution = JSModulePathSubstitutionImpl("@app/*", listOf("./src/app/*", "./src/app/*", "./gen/*"))

    // The duplicate mapping is dropped, and the first-seen order is kept.
    assertEquals(listOf("./src/app/*", "./gen/*"), substitution.mappings)
    // The mapped name is the pattern up to the star.
    assertEquals("@app/", substitution.mappedName)
    assertFalse(substitution.isExact)
    assertTrue(substitution.includeExactMapping())
    assertEquals("./src/app", substitution.getPathPrefix("./src/app/*"))
    // getMappedString keeps what follows the prefix: the slash and the star.
    assertEquals("/*", substitution.getMappedString("./src/app/*"))
    assertNull(substitution.getPathPrefix("lib*"))
    // applyPattern puts the text in place of the star: @app/ plus utils/date.
    assertEquals("@app/utils/date", substitution.applyPattern("utils/date"))
  }

  @Test
  fun `a mapping without a star on either side is exact`() {
    assertTrue(JSModulePathSubstitutionImpl("jquery", "./vendor/jquery.js").isExact)
    // A star only in the pattern, with a mapping that has none, still counts as exact.
    assertTrue(JSModulePathSubstitutionImpl("@lib/*", "./lib/index.js").isExact)
    // An exact substitution does not also include an exact mapping.
    assertFalse(JSModulePathSubstitutionImpl("jquery", "./vendor/jquery.js").includeExactMapping())
  }
}
