/*
 * Renders TypeScriptServiceLookupElementRenderer into a fresh presentation of a lookup element
 * named "x". It checks item text, tail, type and icon for two cases. One is a method entry with a
 * signature pair. The other is a property entry that has only display parts.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSymbolDisplayPart
import com.intellij.openapi.util.Couple
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TypeScriptServiceLookupElementRendererTest {
  /**
   * The element's own name is "x", so any other item text must come from the renderer.
   */
  private fun render(renderer: TypeScriptServiceLookupElementRenderer): LookupElementPresentation =
    LookupElementPresentation().also { renderer.renderElement(LookupElementBuilder.create("x"), it) }

  @Test
  fun `a function entry shows its signature as tail and its result as type`() {
    // The couple's first half becomes the tail text and its second half becomes the type text.
    val presentation = render(TypeScriptServiceLookupElementRenderer("greet", "method", "static", Couple.of("(name: string)", "string"), null))
    assertEquals("greet", presentation.itemText)
    assertEquals("(name: string)", presentation.tailText)
    assertEquals("string", presentation.typeText)
    assertNotNull(presentation.icon)
  }

  @Test
  fun `a property entry reads its type after the colon of its display parts`() {
    // Each entry is "text|kind", split on the bar into one display part. Together they spell
    // "(property) Foo.size: number".
    val parts = listOf("(|punctuation", "property|text", ")|punctuation", " |space", "Foo|className", ".|punctuation",
                       "size|propertyName", ":|punctuation", " |space", "number|keyword")
      .map { it.split('|') }.map { (text, kind) -> TypeScriptSymbolDisplayPart().also { p -> p.text = text; p.kind = kind } }
      .toTypedArray()
    val presentation = render(TypeScriptServiceLookupElementRenderer("size", "property", null, null, parts))
    // The type is the text after the colon part, "number". A property entry has no tail.
    assertEquals("number", presentation.typeText)
    assertNull(presentation.tailText)
    // without a kind there is no icon
    assertNull(render(TypeScriptServiceLookupElementRenderer("size", null, null, null, parts)).icon)
  }
}
