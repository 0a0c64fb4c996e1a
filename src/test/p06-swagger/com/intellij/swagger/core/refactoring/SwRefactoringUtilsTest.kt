/*
 * Unit tests for the reference helpers of the refactoring package, run on hand-made PSI stubs
 * rather than a project. Element is a stub whose references can be set after it is built. Segment
 * and OtherReference are two distinct reference types, so lookups filtered by type can be told
 * apart from lookups by position. The second test mixes JSON interfaces into Element to check
 * which element stands in as the holder of references, and how the helpers treat null receivers.
 */
package com.intellij.swagger.core.refactoring

import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class SwRefactoringUtilsTest {
  /**
   * Open so that the second test can add JsonValue and JsonProperty through anonymous subclasses;
   * user data is never stored.
   */
  private open class Element(private val text: String) : PsiElement {
    var refs: Array<PsiReference> = PsiReference.EMPTY_ARRAY
    override fun getText(): String = text
    override fun getReferences(): Array<PsiReference> = refs
    override fun <T> getUserData(key: Key<T>): T? = null
    override fun <T> putUserData(key: Key<T>, value: T?) {}
  }

  private class Segment(element: PsiElement, range: TextRange) : PsiReferenceBase<PsiElement>(element, range) {
    override fun resolve(): PsiElement? = null
  }

  private class OtherReference(element: PsiElement, range: TextRange) : PsiReferenceBase<PsiElement>(element, range) {
    override fun resolve(): PsiElement? = null
  }

  @Test
  fun `references of a type are found by the text inside their range`() {
    // The text includes the quotes, so offsets 2..6 cover "pets" and 7..14 cover "{petId}", braces
    // included.
    val url = Element("\"/pets/{petId}\"")
    val pets = Segment(url, TextRange(2, 6))
    val petId = Segment(url, TextRange(7, 14))
    // OtherReference comes first and has the same range as pets, so only filtering by type can
    // pick pets.
    url.refs = arrayOf(OtherReference(url, TextRange(2, 6)), pets, petId)

    assertEquals("{petId}", petId.getReferenceText())
    // With no text given, the first Segment in the array is returned.
    assertSame(pets, findReferenceOfType<Segment>(url))
    assertSame(petId, findReferenceOfType<Segment>(url, "{petId}"))
    // The text must match the whole range, braces included, so "petId" matches nothing.
    assertNull(findReferenceOfType<Segment>(url, "petId"))
    assertEquals(listOf(pets), findReferencesOfType<Segment>(url, "pets").toList())
  }

  @Test
  fun `a JSON property hands on its name, other elements hold no references`() {
    val name = object : Element("\"Pet\""), JsonValue {}
    val property = object : Element("\"Pet\": {}"), JsonProperty {
      override fun getNameElement(): JsonValue = name
      override fun getValue(): JsonValue? = null
    }

    // For a JSON property the holder is its name element, not the property itself.
    assertSame(name, property.substituteReferenceHolder())
    assertNull(Element("x").substituteReferenceHolder())
    // The helpers are called on a null receiver and give null or false rather than throwing.
    assertNull(null.substituteReferenceHolder())
    assertEquals("", Element("x").getIndent())
    assertEquals(false, null.isOfType())
  }
}
