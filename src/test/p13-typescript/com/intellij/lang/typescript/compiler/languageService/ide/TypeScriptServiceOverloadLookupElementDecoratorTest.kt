/*
 * Checks that TypeScriptServiceOverloadLookupElementDecorator keeps the wrapped item's text and
 * appends an overloads marker to its type text. It leaves a missing type text missing.
 */
package com.intellij.lang.typescript.compiler.languageService.ide

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TypeScriptServiceOverloadLookupElementDecoratorTest {
  /**
   * Stub item whose rendering sets the given type text, null included.
   */
  private class Item(private val typeText: String?) : LookupElement() {
    override fun getLookupString(): String = "parse"

    override fun renderElement(presentation: LookupElementPresentation) {
      super.renderElement(presentation)
      presentation.typeText = typeText
    }
  }

  /**
   * Renders into a fresh presentation so that each check sees only the decorator's output.
   */
  private fun render(element: LookupElement) = LookupElementPresentation().also { element.renderElement(it) }

  @Test
  fun `an item with overloads shows it after its type`() {
    val presentation = render(TypeScriptServiceOverloadLookupElementDecorator(Item("number")))
    assertEquals("parse", presentation.itemText)
    // "number" becomes "number (+ overloads)".
    assertEquals("number (+ overloads)", presentation.typeText)
  }

  @Test
  fun `an item without type text gets no bare suffix`() {
    assertNull(render(TypeScriptServiceOverloadLookupElementDecorator(Item(null))).typeText)
  }
}
