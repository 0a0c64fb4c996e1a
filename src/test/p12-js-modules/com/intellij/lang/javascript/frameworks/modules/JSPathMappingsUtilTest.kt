/*
 * Maps module names through three fixed substitutions: a star pattern with two mappings, a longer
 * star pattern nested under it, and an exact name.
 */
package com.intellij.lang.javascript.frameworks.modules

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSPathMappingsUtilTest {
  private val substitutions = listOf(JSModulePathSubstitutionImpl("@app/*", listOf("./src/app/*", "./gen/*")),
                                     JSModulePathSubstitutionImpl("@app/utils/*", "./lib/utils/*"),
                                     JSModulePathSubstitutionImpl("jquery", "./vendor/jquery.js"))

  @Test
  fun `a module name maps through the closest pattern, its star part filling every mapping`() {
    // @app/x matches only the first pattern, and its star part x fills both mappings in order.
    assertEquals(listOf("./src/app/x", "./gen/x"), JSPathMappingsUtil.substituteMappings("@app/x", substitutions))
    // @app/utils/date matches both star patterns; the longer utils pattern wins, and the general
    // @app mappings are not added.
    assertEquals(listOf("./lib/utils/date"), JSPathMappingsUtil.substituteMappings("@app/utils/date", substitutions))
    assertEquals(listOf("./vendor/jquery.js"), JSPathMappingsUtil.substituteMappings("jquery", substitutions))
    // No pattern matches react, so the result is an empty list.
    assertEquals(emptyList<String>(), JSPathMappingsUtil.substituteMappings("react", substitutions))
  }
}
