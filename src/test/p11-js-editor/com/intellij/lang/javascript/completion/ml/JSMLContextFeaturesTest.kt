/*
 * Tests the name-splitting functions behind the ranking features directly, without opening a
 * project. Qualified and camel-case names go through wordsFromQualifiedName, and a union of two
 * namespace types goes through identifiersFromType.
 */
package com.intellij.lang.javascript.completion.ml

import com.intellij.lang.javascript.psi.JSQualifiedNameImpl
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSNamespaceImpl
import com.intellij.lang.javascript.psi.types.JSTypeContext
import com.intellij.lang.javascript.psi.types.JSTypeSource
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * The part that runs here: the name words the completion ranking features are made of.
 */
class JSMLContextFeaturesTest {
  @Test
  fun `the last segment of a qualified name gives its lower-case words`() {
    // Only the last segment MAX_VALUE counts; it is split at the underscore and lower-cased, and
    // Number is dropped.
    assertEquals(listOf("max", "value"), wordsFromQualifiedName("Number.MAX_VALUE"))
    // An upper-case run is split before its last capital, so HTMLText gives html and text.
    assertEquals(listOf("parse", "html", "text"), wordsFromQualifiedName("parseHTMLText"))
  }

  @Test
  fun `a union type gives the words of each member`() {
    // Builds a namespace type from a dotted name, with an empty type source.
    fun namespace(name: String) = JSNamespaceImpl(JSQualifiedNameImpl.fromQualifiedName(name), JSTypeSource.EMPTY, JSTypeContext.INSTANCE)
    val union = JSCompositeTypeFactory.createUnionType(JSTypeSource.EMPTY, namespace("geo.PointXY"), namespace("ArrayList"))
    // Words come in member order, and geo.PointXY contributes only its last segment, split into
    // point and xy.
    assertEquals(listOf("point", "xy", "array", "list"), identifiersFromType(union))
  }
}
