/*
 * Feeds tsserver quick-info strings to TypeScriptServiceQuickInfoParser. A full method signature
 * splits into kind, keywords, qualified name and a rest in which the truncated type is replaced by
 * a numbered placeholder. Strings that lack a name give null.
 */
package com.intellij.lang.typescript.documentation

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TypeScriptServiceQuickInfoParserTest {
  @Test
  fun `a quick info splits into kind, keywords, name with type parameters and rest, truncated types held by placeholders`() {
    val info = TypeScriptServiceQuickInfoParser.parseServiceTextAsInfo("(method) async Foo.bar<T extends A<B>>(x: T): { a: 1; ... 2 more ...; }")!!
    assertEquals("(method)", info.myKindPrefix)
    assertEquals(listOf("async"), info.myKeywords)
    assertEquals("Foo.bar<T extends A<B>>", info.myQName)
    // The "... 2 more ..." run becomes __ts_placeholder_0, numbered from zero, and restoreText
    // puts the original back.
    assertEquals("(x: T): { a: 1; __ts_placeholder_0; }", info.myRestPartWithPlaceHolders)
    assertEquals("{ a: 1; ... 2 more ...; }", info.myPlaceholders.single().restoreText("{ a: 1; __ts_placeholder_0; }"))
  }

  @Test
  fun `a quick info without a name is not parsed`() {
    assertNull(TypeScriptServiceQuickInfoParser.parseServiceTextAsInfo("(property"))
    assertNull(TypeScriptServiceQuickInfoParser.parseServiceTextAsInfo("const : number"))
  }
}
